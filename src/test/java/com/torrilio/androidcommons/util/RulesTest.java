/*
 * Robolectric runs these checks because SafeUtil reads an Android Cursor, supplied here as a
 * MatrixCursor. The other checks call StringUtil, DateUtil, BibleUtil, BibleVersion and
 * BibleReferenceUtil directly.
 */
package com.torrilio.androidcommons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;

import com.torrilio.androidcommons.AppConstants;
import com.torrilio.androidcommons.model.BibleVersion;
import com.torrilio.androidcommons.util.bible.BibleReferenceUtil;
import com.torrilio.androidcommons.util.bible.BibleUtil;
import com.torrilio.versemem.model.Verse;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The string, date and version rules that the practice, the store and the download rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void wordStartsAndBlanks() {
        // In "For God so" the spaces sit at 3 and 7, and the leading 0 comes from includeZero.
        assertEquals(Arrays.asList(0, 3, 7), StringUtil.getIndexesOf("For God so", " ", true));
        assertEquals(Arrays.asList(3), StringUtil.getIndexesOf("For God", " ", false));
        // Letters and the comma alike become underscores while spaces stay, so the 8 characters of
        // "For G d," give 8 back.
        assertEquals("___ _ __", StringUtil.replaceEverythingExceptSpaces("For G d,", "_"));
        // Each Hangul syllable is one char and becomes one underscore.
        assertEquals("___ __", StringUtil.replaceEverythingExceptSpaces("Fo. 한글", "_"));
        assertEquals("a,b", StringUtil.getCSV(Arrays.asList("a", "b")));
    }

    @Test
    public void lettersIgnoringCaseAndAccents() {
        // NFD splits é into e plus a combining mark, which is stripped, and the case is then
        // ignored.
        assertTrue(StringUtil.equalsIgnoreCaseDeAccent("E", "é"));
        assertFalse(StringUtil.equalsIgnoreCaseDeAccent("e", "a"));
        // A comma and a space hold no letter or digit, while a digit or a Hangul syllable counts
        // as one.
        assertTrue(StringUtil.containsNeitherLettersNorNumbers(", "));
        assertFalse(StringUtil.containsNeitherLettersNorNumbers("(3"));
        assertFalse(StringUtil.containsNeitherLettersNorNumbers("한"));
        assertEquals("Jesus", StringUtil.removeSideNeitherLettersNorNumbers(" (Jesus,"));
        // An em dash between spaces is stripped from both ends, leaving nothing.
        assertEquals("", StringUtil.removeSideNeitherLettersNorNumbers(" — "));
    }

    @Test
    public void datesAsMillisecondTextAndNullSafe() {
        assertEquals("1000", SafeUtil.getLongString(new Date(1000L)));
        assertNull(SafeUtil.getLongString(null));
        assertEquals(new Date(1000L), SafeUtil.getDateFromLongString("1000"));
        assertNull(SafeUtil.getDateFromLongString(null));
        assertNull(SafeUtil.format(AppConstants.SIMPLE_DATE_FORMAT, null));
        MatrixCursor cursor = new MatrixCursor(new String[] {"A", "B"});
        cursor.addRow(new Object[] {2000L, null});
        // A cursor starts before its first row, so moveToFirst is needed before reading.
        cursor.moveToFirst();
        assertEquals(new Date(2000L), SafeUtil.getDateFromLong(cursor, "A"));
        assertNull(SafeUtil.getDateFromLong(cursor, "B"));

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.setTime(DateUtil.getTodayEODExclusive());
        // Hour, minute and second are never negative, so a sum of 0 means each is 0: midnight.
        assertEquals(0, tomorrow.get(Calendar.HOUR_OF_DAY) + tomorrow.get(Calendar.MINUTE) + tomorrow.get(Calendar.SECOND));
        long untilTomorrow = tomorrow.getTimeInMillis() - System.currentTimeMillis();
        assertTrue(untilTomorrow > 0 && untilTomorrow <= 86400000L);
        // Three days less one millisecond rounds down to 2 days.
        assertEquals(2, DateUtil.getDaysFromMils(3 * 86400000L - 1));
    }

    @Test
    public void everyOfferedVersionIsFoundByItsCode() {
        assertEquals(Arrays.asList("English", "Korean", "Spanish"), Arrays.asList(BibleUtil.getLanguagesArray()));
        for (String language : BibleUtil.getLanguagesArray()) {
            for (String version : BibleUtil.getVersionsArray(language)) {
                // Chains full name, then Verse.getVersionCode, then getByAbbreviation, then
                // language; a name with no matching code would fail here with a
                // NullPointerException.
                assertEquals(language, BibleVersion.getByAbbreviation(Verse.getVersionCode(version)).getLanguage());
            }
        }
        assertTrue(Arrays.asList(BibleUtil.getVersionsArray("English")).contains(new Verse().getVersion()));
    }

    @Test
    public void keyPhrases() {
        String scripture = "In the beginning was the Word, and the Word was with God; and the Word was God.";
        // Without the heuristic, the text up to the first comma is returned.
        assertEquals("In the beginning was the Word", BibleReferenceUtil.extractKeyPhrase(scripture, false));
        // The clauses have 6, 6 and 5 words, so the 5-word third clause is the shortest with at
        // least three.
        assertEquals("and the Word was God", BibleReferenceUtil.extractKeyPhrase(scripture, true));
        // "Jesus wept" has only two words, so no clause qualifies and the first clause stays.
        assertEquals("Jesus wept", BibleReferenceUtil.extractKeyPhrase("Jesus wept.", true));
        // An empty text splits into a single empty clause, which comes back empty.
        assertEquals("", BibleReferenceUtil.extractKeyPhrase("", true));
    }
}
