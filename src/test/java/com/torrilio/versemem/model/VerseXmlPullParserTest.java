/*
 * Writes verses to XML with VerseXmlPullParser and reads them back from a stream, a string and a
 * file URL, checking that each field survives. The verses include an ampersand and Korean text, so
 * escaping and UTF-8 are both checked. A second test checks that one VERSE without an ID fails the
 * whole parse.
 */
package com.torrilio.versemem.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrilio.androidcommons.util.StringUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VerseXmlPullParserTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void versesGoToXmlAndBackByStreamTextAndUrl() throws Exception {
        Verse first = new Verse("loved", "John 3:16", "For God so loved the world & all", "English",
                "King James Version (KJV)", 2);
        first.setId(7);
        first.setTimesMemorized(3);
        first.setDateCreated(new Date(1000L));
        first.setIsFavorite(true);
        first.setLocationInList(4);
        first.setTopicId(9);
        Verse second = new Verse("가", "Genesis 1:1", "태초에", "Korean", "Korean Revised Version (KRV)", 0);
        second.setId(8);

        String xml = VerseXmlPullParser.getXmlFromList(Arrays.asList(first, second));
        // The root's COUNT attribute carries the number of verses written.
        assertTrue(xml, xml.contains("<VERSES COUNT=\"2\">"));

        File file = folder.newFile("verses.xml");
        // The file is written as UTF-8, so the URL read gives back the Korean text intact.
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        for (List<Verse> verses : Arrays.asList(
                VerseXmlPullParser.getListFromXml(StringUtil.getInputStream(xml)),
                VerseXmlPullParser.getListFromXml(xml, false),
                VerseXmlPullParser.getListFromXml(file.toURI().toString()))) {
            assertEquals(2, verses.size());
            Verse back = verses.get(0);
            assertEquals(7, back.getId());
            assertEquals("For God so loved the world & all", back.getScripture());
            assertEquals("King James Version (KJV)", back.getVersion());
            assertEquals(2, back.getVerseList());
            assertEquals(3, back.getTimesMemorized());
            assertEquals(1000L, back.getDateCreated().getTime());
            // The next review date is never set on first, so the check is against first's own
            // default, whatever that is, null included.
            assertEquals(first.getDateNextReview(), back.getDateNextReview());
            assertEquals("true 4 9", back.isFavorite() + " " + back.getLocationInList() + " " + back.getTopicId());
            assertEquals("태초에", verses.get(1).getScripture());
        }
    }

    @Test
    public void verseWithoutIdFailsTheWholeParse() {
        try {
            // The first VERSE has an ID and the second has none; a one-verse result would reach
            // fail.
            VerseXmlPullParser.getListFromXml("<VERSES><VERSE ID=\"1\"><REFERENCE>A 1:1</REFERENCE></VERSE>"
                    + "<VERSE><REFERENCE>B 1:1</REFERENCE></VERSE></VERSES>", false);
            // fail throws an AssertionError, which is an Error and not a RuntimeException, so the
            // catch below does not swallow it.
            fail("a VERSE without ID was read");
        } catch (RuntimeException expected) {
            // The whole parse fails, with no partial list.
        }
    }
}
