/*
 * Maps Topic objects to and from the TOPIC table through its column names, its create and drop
 * SQL, ContentValues built from a Topic, and a Topic built from a cursor row.
 * getContentValuesWithoutId reuses getContentValues and removes ID so an insert lets AUTOINCREMENT
 * choose the key. populateFromCursor reads the same three columns back, so any column added to one
 * method has to be added to the other.
 */
package com.torrilio.versemem.model;

import android.content.ContentValues;
import android.database.Cursor;

public class TopicDAO {
    @SuppressWarnings("unused")
    private static final String TAG =
            TopicDAO.class.getName();

    // Descriptive labels used for customizing the table.
    public static final String TABLE_NAME = "TOPIC";

    // Field labels for where-clauses.
    public static final String COLUMN_ID = "ID";
    public static final String COLUMN_NAME = "NAME";
    /**
     * Stored as INTEGER NOT NULL, matching the int that getColor returns.
     */
    public static final String COLUMN_COLOR = "COLOR";

    // SQL statement to create the table.
    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " +
                    TABLE_NAME + "(" +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    COLUMN_NAME + " TEXT NOT NULL," +
                    COLUMN_COLOR + " INTEGER NOT NULL" +
                    ");";

    // SQL statement to drop the table.
    public static final String DROP_TABLE_SQL =
            "DROP TABLE IF EXISTS " +
                    TABLE_NAME;

    /*
     * Utility methods to extract values from the entity object to play nice with SQLite.
     */

    public static ContentValues getContentValues(Topic topic) {
        ContentValues contentValues = new ContentValues();

        contentValues.put(COLUMN_ID, topic.getId());
        contentValues.put(COLUMN_NAME, topic.getName());
        contentValues.put(COLUMN_COLOR, topic.getColor());

        return contentValues;
    }

    public static ContentValues getContentValuesWithoutId(Topic topic) {
        // Dropping ID lets SQLite assign the key on insert instead of writing the entity's current
        // id.
        ContentValues contentValues = getContentValues(topic);
        contentValues.remove(COLUMN_ID);

        return contentValues;
    }

    /**
     * Reads only the row the cursor is on now, so the caller must move it to a row first. The
     * query must select ID, NAME and COLOR, since getColumnIndex returns -1 for a missing column.
     */
    public static Topic populateFromCursor(Cursor cursor) {
        String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));

        Topic topic = new Topic();
        topic.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
        topic.setName(name);
        topic.setColor(cursor.getInt(cursor.getColumnIndex(COLUMN_COLOR)));

        return topic;
    }

}
