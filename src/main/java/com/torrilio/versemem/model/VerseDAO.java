/*
 * Maps Verse objects to and from the VERSES table through its column names, its create and drop
 * SQL, ContentValues built from a Verse, and a Verse built from a cursor row. Dates pass through
 * SafeUtil in both directions, and the favorite flag is stored as 1 or 0.
 * getContentValuesWithoutId reuses getContentValues and removes ID so an insert lets AUTOINCREMENT
 * choose the key. populateFromCursor reads back every column that getContentValues writes, so the
 * two lists must stay in step.
 */
package com.torrilio.versemem.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.torrilio.androidcommons.util.SafeUtil;

public class VerseDAO {

    private static final String TAG =
            VerseDAO.class.getName();

    // Descriptive labels used for customizing the table.
    public static final String TABLE_NAME = "VERSES";

    // Field labels for where-clauses.
    public static final String COLUMN_DATE_CREATED = "DATE_CREATED";
    /**
     * Of the date columns, only DATE_CREATED is NOT NULL; last-memorized and next-review dates may
     * be empty.
     */
    public static final String COLUMN_DATE_LAST_MEMORIZED = "DATE_LAST_MEMORIZED";
    public static final String COLUMN_DATE_NEXT_REVIEW = "DATE_NEXT_REVIEW";
    public static final String COLUMN_ID = "ID";
    public static final String COLUMN_IS_FAVORITE = "IS_FAVORITE";
    public static final String COLUMN_KEY_PHRASE = "KEY_PHRASE";
    public static final String COLUMN_LANGUAGE = "LANGUAGE";
    public static final String COLUMN_LOCATION_IN_LIST = "LOCATION_IN_LIST";
    public static final String COLUMN_REFERENCE = "REFERENCE";
    public static final String COLUMN_SCRIPTURE = "SCRIPTURE";
    public static final String COLUMN_TIMES_MEMORIZED = "TIMES_MEMORIZED";
    public static final String COLUMN_TOPIC_ID = "TOPIC_ID";
    public static final String COLUMN_VERSE_LIST = "VERSE_LIST";
    public static final String COLUMN_VERSION = "VERSION";

    // SQL statement to create the table.
    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " +
                    TABLE_NAME + "(" +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    COLUMN_KEY_PHRASE + " TEXT NOT NULL," +
                    COLUMN_REFERENCE + " TEXT NOT NULL," +
                    COLUMN_SCRIPTURE + " TEXT NOT NULL," +
                    COLUMN_LANGUAGE + " TEXT NOT NULL," +
                    COLUMN_VERSION + " TEXT NOT NULL," +
                    COLUMN_VERSE_LIST + " INTEGER NOT NULL," +
                    COLUMN_LOCATION_IN_LIST + " INTEGER DEFAULT -1," +
                    COLUMN_DATE_CREATED + " INTEGER NOT NULL," +
                    COLUMN_DATE_LAST_MEMORIZED + " INTEGER," +
                    COLUMN_TIMES_MEMORIZED + " INTEGER NOT NULL," +
                    COLUMN_DATE_NEXT_REVIEW + " INTEGER," +
                    COLUMN_IS_FAVORITE + " INTEGER DEFAULT 0," +
                    COLUMN_TOPIC_ID + " INTEGER DEFAULT -1" +
                    ");";

    // SQL statement to drop the table.
    public static final String DROP_TABLE_SQL =
            "DROP TABLE IF EXISTS " +
                    TABLE_NAME;

    /*
     * Utility methods to extract values from the entity object to play nice with SQLite.
     */

    public static ContentValues getContentValues(Verse verse) {
        Log.d(TAG, "Beginning getContentValues()");

        ContentValues contentValues = new ContentValues();

        // A verse whose id was never set puts 0 here; inserts should use getContentValuesWithoutId
        // instead.
        contentValues.put(COLUMN_ID, verse.getId());
        contentValues.put(COLUMN_KEY_PHRASE, verse.getKeyPhrase());
        contentValues.put(COLUMN_REFERENCE, verse.getReference());
        contentValues.put(COLUMN_SCRIPTURE, verse.getScripture());
        contentValues.put(COLUMN_LANGUAGE, verse.getLanguage());
        contentValues.put(COLUMN_VERSION, verse.getVersion());
        contentValues.put(COLUMN_VERSE_LIST, verse.getVerseList());
        // Puts the verse's own value, -1 by default, so the column default of -1 applies only to
        // rows inserted without this column.
        contentValues.put(COLUMN_LOCATION_IN_LIST, verse.getLocationInList());
        // Each date goes in through SafeUtil.getLongString, since ContentValues has no Date
        // overload.
        contentValues.put(COLUMN_DATE_CREATED, SafeUtil.getLongString(verse.getDateCreated()));
        contentValues.put(COLUMN_DATE_LAST_MEMORIZED, SafeUtil.getLongString(verse.getDateLastMemorized()));
        contentValues.put(COLUMN_TIMES_MEMORIZED, verse.getTimesMemorized());
        contentValues.put(COLUMN_DATE_NEXT_REVIEW, SafeUtil.getLongString(verse.getDateNextReview()));
        // Stored as 1 or 0 because SQLite has no boolean type; populateFromCursor reads it back as
        // "equals 1".
        contentValues.put(COLUMN_IS_FAVORITE, verse.isFavorite() ? 1 : 0);
        contentValues.put(COLUMN_TOPIC_ID, verse.getTopicId());
        return contentValues;
    }

    public static ContentValues getContentValuesWithoutId(Verse verse) {

        Log.d(TAG, "Beginning getContentValuesWithId()");

        ContentValues contentValues = getContentValues(verse);
        // Removing ID after building the full map keeps both methods writing the same other
        // columns.
        contentValues.remove(COLUMN_ID);

        return contentValues;
    }

    /**
     * Reads only the row the cursor is on now, so the caller must move it to a row first. The
     * query must select all fourteen columns, since getColumnIndex returns -1 for a missing one.
     * The no-argument constructor's defaults are all overwritten by the row's values.
     */
    public static Verse populateFromCursor(Cursor cursor) {

        // Read before the others so the log line can name the verse.
        String reference = cursor.getString(cursor.getColumnIndex(COLUMN_REFERENCE));

        Log.v(TAG, "Beginning populateFromCursor(" + reference + ")");

        Verse verse = new Verse();

        verse.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
        verse.setKeyPhrase(cursor.getString(cursor.getColumnIndex(COLUMN_KEY_PHRASE)));
        verse.setReference(reference);
        verse.setScripture(cursor.getString(cursor.getColumnIndex(COLUMN_SCRIPTURE)));
        verse.setLanguage(cursor.getString(cursor.getColumnIndex(COLUMN_LANGUAGE)));
        verse.setVersion(cursor.getString(cursor.getColumnIndex(COLUMN_VERSION)));
        verse.setVerseList(cursor.getInt(cursor.getColumnIndex(COLUMN_VERSE_LIST)));
        verse.setLocationInList(cursor.getInt(cursor.getColumnIndex(COLUMN_LOCATION_IN_LIST)));
        // Dates come back through SafeUtil.getDateFromLong, which takes the column name rather
        // than an index.
        verse.setDateCreated(SafeUtil.getDateFromLong(cursor, COLUMN_DATE_CREATED));
        verse.setDateLastMemorized(SafeUtil.getDateFromLong(cursor, COLUMN_DATE_LAST_MEMORIZED));
        verse.setTimesMemorized(cursor.getInt(cursor.getColumnIndex(COLUMN_TIMES_MEMORIZED)));
        verse.setDateNextReview(SafeUtil.getDateFromLong(cursor, COLUMN_DATE_NEXT_REVIEW));
        // Any stored value other than 1, including 0, gives false.
        verse.setIsFavorite(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_FAVORITE)) == 1);
        verse.setTopicId(cursor.getLong(cursor.getColumnIndex(COLUMN_TOPIC_ID)));
        return verse;
    }

}
