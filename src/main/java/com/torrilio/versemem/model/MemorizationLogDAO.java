/*
 * Maps MemorizationLog objects onto the MEMORIZATION_LOG table by holding its column names, its
 * create and drop SQL, and the conversion to ContentValues. getContentValuesWithoutId builds on
 * getContentValues and then drops the ID column. An insert can therefore let the AUTOINCREMENT key
 * pick the id, while the full map keeps the existing id for writes to a known row.
 */
package com.torrilio.versemem.model;

import android.content.ContentValues;
import android.util.Log;

import com.torrilio.androidcommons.util.SafeUtil;

public class MemorizationLogDAO {

    private static final String TAG =
            MemorizationLogDAO.class.getName();

    // Descriptive labels used for customizing the table.
    public static final String TABLE_NAME = "MEMORIZATION_LOG";

    // Field labels for where-clauses.
    public static final String COLUMN_ID = "ID";
    public static final String COLUMN_VERSE_COUNT = "VERSE_COUNT";
    /**
     * Declared INTEGER NOT NULL, so every row needs a memorized date.
     */
    public static final String COLUMN_DATE_MEMORIZED = "DATE_MEMORIZED";

    // SQL statement to create the table.
    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " +
                    TABLE_NAME + "(" +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    COLUMN_VERSE_COUNT + " INTEGER NOT NULL," +
                    COLUMN_DATE_MEMORIZED + " INTEGER NOT NULL" +
                    "); " +
                    "CREATE INDEX memorization_log_index_01 ON MEMORIZATION_LOG(DATE_MEMORIZED desc);";

    // SQL statement to drop the table.
    public static final String DROP_TABLE_SQL =
            "DROP TABLE IF EXISTS " +
                    TABLE_NAME;

    /*
     * Utility methods to extract values from the entity object to play nice with SQLite.
     */

    public static ContentValues getContentValues(MemorizationLog memorizationLog) {
        Log.v(TAG, "Beginning getContentValues()");

        ContentValues contentValues = new ContentValues();

        // A log whose setId was never called puts 0 here.
        contentValues.put(COLUMN_ID, memorizationLog.getId());
        contentValues.put(COLUMN_VERSE_COUNT, memorizationLog.getVerseCount());
        // The date goes in through SafeUtil.getLongString instead of as a Date, since
        // ContentValues has no Date overload.
        contentValues.put(COLUMN_DATE_MEMORIZED, SafeUtil.getLongString(memorizationLog.getDateMemorized()));

        return contentValues;
    }

    public static ContentValues getContentValuesWithoutId(MemorizationLog memorizationLog) {

        Log.v(TAG, "Beginning getContentValuesWithId()");

        ContentValues contentValues = getContentValues(memorizationLog);
        // Removing ID after building the full map keeps both methods in step: a column added to
        // getContentValues also appears here.
        contentValues.remove(COLUMN_ID);

        return contentValues;
    }

}
