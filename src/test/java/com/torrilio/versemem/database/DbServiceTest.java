/*
 * Checks DbService on Robolectric's SQLite: storing and counting verses, selecting them by list
 * and topic, sorting topics, summing memorization logs after a date, moving due reviews back to
 * learning, and upgrading a version-1 database. Each test builds its own DbService on the
 * application context and expects to start with an empty database. The helpers below keep each
 * verse down to the fields a test varies.
 */
package com.torrilio.versemem.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.torrilio.androidcommons.util.DateUtil;
import com.torrilio.versemem.model.MemorizationLog;
import com.torrilio.versemem.model.Topic;
import com.torrilio.versemem.model.Verse;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final DbService dbService = new DbService(context);

    /**
     * Only the key phrase, list, topic and place in list vary; a topic of -1 is the value the
     * upgrade test expects for a verse with no topic.
     */
    private static Verse verse(String keyPhrase, int list, long topicId, int location) {
        Verse verse = new Verse(keyPhrase, "Ref 1:1", "text", "English", "King James Version (KJV)", list);
        verse.setTopicId(topicId);
        verse.setLocationInList(location);
        return verse;
    }

    /**
     * Joins the key phrases with single spaces and trims the last one, so [a, b] gives "a b" and
     * an empty list gives "".
     */
    private static String keyPhrases(List<Verse> verses) {
        StringBuilder phrases = new StringBuilder();
        for (Verse verse : verses) {
            phrases.append(verse.getKeyPhrase()).append(' ');
        }
        return phrases.toString().trim();
    }

    @Test
    public void storeCountAndReadVerses() {
        dbService.addVerses(Arrays.asList(verse("a", 0, -1, 0), verse("b", 2, -1, 0)));
        assertEquals(2, dbService.getVerseCount());
        List<Verse> all = dbService.getVerses();
        assertEquals("a b", keyPhrases(all));
        // Ids are filled in by the database on insert, so a stored verse has one above zero.
        assertTrue(all.get(0).getId() > 0);
        // A verse read again is the same verse, in a set too.
        assertTrue(new HashSet<Verse>(all).contains(dbService.getVerses().get(1)));
    }

    @Test
    public void versesOfOneListAndTopicInTheirOrder() {
        // The verses go in out of order. Expecting "first second third" means list 1 comes back
        // ordered by place in list, with -1 taking every topic. Topic 5 drops "first" (topic 6),
        // list 0's verse never appears, and list 2, left empty, gives "".
        dbService.addVerses(Arrays.asList(verse("second", 1, 5, 1), verse("first", 1, 6, 0),
                verse("other list", 0, 5, 0), verse("third", 1, 5, 2)));
        assertEquals("first second third", keyPhrases(dbService.getVerses(1, -1)));
        assertEquals("second third", keyPhrases(dbService.getVerses(1, 5)));
        assertEquals("", keyPhrases(dbService.getVerses(2, -1)));
    }

    @Test
    public void topicsSortedByNameAfterThePlaceholder() {
        // Whether the sort is binary or ignores case, 'F' sorts before 'h', so this test does not
        // tell which one is used.
        dbService.addTopic(new Topic("hope", 1));
        dbService.addTopic(new Topic("Faith", 2));
        // The named overload puts a placeholder topic with id -1 first; the plain getTopics()
        // leaves it out, giving just the 2 stored.
        List<Topic> topics = dbService.getTopics("All topics");
        assertEquals(-1L, topics.get(0).getId());
        assertEquals("All topics", topics.get(0).getName());
        assertEquals("Faith", topics.get(1).getName());
        assertEquals("hope", topics.get(2).getName());
        assertEquals(2, dbService.getTopics().size());
    }

    @Test
    public void memorizationsCountedStrictlyAfterTheDate() {
        assertEquals(0, dbService.getVersesMemorizedSince(new Date(0)));
        dbService.addMemorizationLog(new MemorizationLog(2, new Date(1000L)));
        dbService.addMemorizationLog(new MemorizationLog(3, new Date(2000L)));
        // The counts are summed: both logs are after 999, so 2 + 3 = 5. At 1000 the log dated
        // exactly 1000 drops out, leaving 3.
        assertEquals(5, dbService.getVersesMemorizedSince(new Date(999L)));
        assertEquals(3, dbService.getVersesMemorizedSince(new Date(1000L)));
    }

    @Test
    public void reviewsDueBeforeTomorrowGoBackToLearning() {
        long tomorrow = DateUtil.getTodayEODExclusive().getTime();
        Verse dueToday = verse("today", 2, -1, 0);
        // One millisecond before the exclusive end-of-today bound counts as due today; a verse
        // exactly on the bound does not.
        dueToday.setDateNextReview(new Date(tomorrow - 1));
        Verse dueTomorrow = verse("tomorrow", 2, -1, 1);
        dueTomorrow.setDateNextReview(new Date(tomorrow));
        dbService.addVerses(Arrays.asList(dueToday, dueTomorrow));

        // Only the verse due today is expected to leave list 2 for list 1.
        dbService.relocateDueVerses();
        assertEquals("today", keyPhrases(dbService.getVerses(1, -1)));
        assertEquals("tomorrow", keyPhrases(dbService.getVerses(2, -1)));
    }

    @Test
    public void upgradeFromVersionOneKeepsTheVerses() {
        // A database file made by hand at the path DbService opens, holding the old VERSES table,
        // which has no topic column.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                context.getDatabasePath(MySQLiteOpenHelper.DATABASE_NAME), null);
        old.execSQL("CREATE TABLE VERSES(ID INTEGER PRIMARY KEY AUTOINCREMENT,KEY_PHRASE TEXT NOT NULL,"
                + "REFERENCE TEXT NOT NULL,SCRIPTURE TEXT NOT NULL,LANGUAGE TEXT NOT NULL,VERSION TEXT NOT NULL,"
                + "VERSE_LIST INTEGER NOT NULL,LOCATION_IN_LIST INTEGER DEFAULT -1,DATE_CREATED INTEGER NOT NULL,"
                + "DATE_LAST_MEMORIZED INTEGER,TIMES_MEMORIZED INTEGER NOT NULL,DATE_NEXT_REVIEW INTEGER)");
        // LOCATION_IN_LIST is left out, so the row gets the table's default of -1.
        old.execSQL("INSERT INTO VERSES(ID,KEY_PHRASE,REFERENCE,SCRIPTURE,LANGUAGE,VERSION,VERSE_LIST,"
                + "DATE_CREATED,TIMES_MEMORIZED) VALUES (42,'kept','Ref 1:1','text','English','KJV',1,1000,2)");
        // With the version set to 1, the open helper runs its upgrade the next time DbService
        // opens the database.
        old.setVersion(1);
        old.close();

        // This first read opens the database, so the upgrade happens here.
        List<Verse> verses = dbService.getVerses();
        assertEquals(1, verses.size());
        assertEquals(42, verses.get(0).getId());
        assertEquals("kept", verses.get(0).getKeyPhrase());
        // The upgrade gives old rows no topic, which reads back as -1.
        assertEquals(-1, verses.get(0).getTopicId());
        // These calls work only if the upgrade created the topic and memorization log tables, and
        // the sum of 1 confirms the log row was stored.
        dbService.addTopic(new Topic("new table", 1));
        dbService.addMemorizationLog(new MemorizationLog(1, new Date(5000L)));
        assertEquals(1, dbService.getVersesMemorizedSince(new Date(0)));
    }
}
