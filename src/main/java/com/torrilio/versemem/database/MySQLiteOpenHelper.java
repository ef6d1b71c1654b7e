/*
 * Builds and migrates the app's SQLite schema through the SQLiteOpenHelper lifecycle: the
 * framework calls onCreate when no database exists and onUpgrade when the stored version is below
 * DATABASE_VERSION. onUpgrade runs a fall-through switch inside one transaction, so a database at
 * any version from 0 to 4 passes through every later step in order. getColumns reads a table's
 * column names so VERSES can be rebuilt to a new layout while keeping the data in the columns both
 * layouts share. onDrop is not a framework callback and runs only when other code calls it.
 */
package com.torrilio.versemem.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.torrilio.androidcommons.util.StringUtil;
import com.torrilio.versemem.model.MemorizationLogDAO;
import com.torrilio.versemem.model.TopicDAO;
import com.torrilio.versemem.model.VerseDAO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Creates and migrates versemem.db. The VERSES and TOPIC definitions come from VerseDAO and
 * TopicDAO. The MEMORIZATION_LOG statements appear in both onCreate and onUpgrade, so a change to
 * them has to be made in every copy.
 */
public class MySQLiteOpenHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME   = "versemem.db";
    /**
     * Raising this makes the framework pass the stored number to onUpgrade as oldVersion, so each
     * new version needs its own case in that switch.
     */
    public static final int DATABASE_VERSION   = 5;
    private static final String TAG = MySQLiteOpenHelper.class.getName();

    public MySQLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Log.d(TAG, "Beginning MySQLiteOpenHelper()");
    }

    /**
     * Takes the names from the cursor metadata of a one-row query, so it works on an empty table
     * too. The names are copied into an ArrayList because Arrays.asList is fixed-size and
     * onUpgrade calls retainAll on the result. If the query throws, for instance because the table
     * does not exist, the error is only logged and null is returned.
     */
    private static List<String> getColumns(SQLiteDatabase db, String tableName) {
        Log.d(TAG, "Beginning getColumns(...)");

        Cursor cursor = null;
        List<String> columnNames = null;

        try {
            String sql = "SELECT * FROM " + tableName + " LIMIT 1";
            cursor = db.rawQuery(sql, null);

            if (cursor != null) {
                columnNames = new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return columnNames;
    }

    /**
     * Called only for a brand-new database, it builds the current schema directly, so these tables
     * have to match what onUpgrade leaves behind at DATABASE_VERSION.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "Beginning onCreate()");
        db.execSQL(VerseDAO.CREATE_TABLE_SQL);
        db.execSQL("CREATE TABLE IF NOT EXISTS MEMORIZATION_LOG(ID INTEGER PRIMARY KEY AUTOINCREMENT,VERSE_COUNT INTEGER NOT NULL,DATE_MEMORIZED INTEGER NOT NULL);");
        db.execSQL("CREATE INDEX memorization_log_index_01 ON MEMORIZATION_LOG(DATE_MEMORIZED desc);");
        db.execSQL(TopicDAO.CREATE_TABLE_SQL);
    }

    /**
     * The framework's default downgrade handling runs first, and it refuses a downgrade by
     * throwing.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onDowngrade(db, oldVersion, newVersion);
        Log.d(TAG, "-----------------------------------------------------------------------------------");
        Log.d(TAG, "Beginning onDowngrade() oldVersion = " + oldVersion + ", newVersion = " + newVersion);
        Log.d(TAG, "-----------------------------------------------------------------------------------");
    }

    /**
     * Drops all three tables without recreating them, so onCreate has to run afterwards before the
     * tables can be used again.
     */
    public void onDrop(SQLiteDatabase db) {
        Log.d(TAG, "Beginning onDrop()");
        db.execSQL(VerseDAO.DROP_TABLE_SQL);
        db.execSQL(MemorizationLogDAO.DROP_TABLE_SQL);
        db.execSQL(TopicDAO.DROP_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        Log.d(TAG, "Beginning onUpgrade() oldVersion = " + oldVersion + ", newVersion = " + newVersion);
        Log.d(TAG, "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        if (oldVersion < newVersion) {
            // If any statement throws, setTransactionSuccessful is never reached and
            // endTransaction rolls back every step made in this call.
            db.beginTransaction();
            try {
                // Cases fall through: oldVersion 1 creates MEMORIZATION_LOG, then rebuilds VERSES
                // twice and creates TOPIC, while oldVersion 4 only does the last rebuild and
                // creates TOPIC.
                switch (oldVersion) {
                    case 0:
                    case 1:
                        db.execSQL("CREATE TABLE IF NOT EXISTS MEMORIZATION_LOG(ID INTEGER PRIMARY KEY AUTOINCREMENT,VERSE_COUNT INTEGER NOT NULL,DATE_MEMORIZED INTEGER NOT NULL);");
                        db.execSQL("CREATE INDEX memorization_log_index_01 ON MEMORIZATION_LOG(DATE_MEMORIZED desc);");
                    case 2:
                    case 3: {
                        // 1. Rename the table.
                        // 2. Create the new table using the current schema.
                        // 3. Copy the data from the old table.
                        // 4. Drop the renamed table.
                        db.execSQL(VerseDAO.CREATE_TABLE_SQL);
                        // Read before the rename, so these are the columns of the existing VERSES
                        // layout.
                        List<String> commonColumnNames = getColumns(db, VerseDAO.TABLE_NAME);
                        Log.d(TAG, "Deprecated table columns: " + StringUtil.getCSV(commonColumnNames));
                        db.execSQL("ALTER TABLE VERSES RENAME TO temp_VERSES");
                        db.execSQL(VerseDAO.CREATE_TABLE_SQL);
                        // Keeps only the names found in both layouts: old A, B, C against new A,
                        // B, D gives A, B, and D is left to its default or NULL in the copied
                        // rows.
                        commonColumnNames.retainAll(getColumns(db, VerseDAO.TABLE_NAME));
                        Log.d(TAG, "Shared columns: " + StringUtil.getCSV(commonColumnNames));
                        String cols = TextUtils.join(",", commonColumnNames);
                        // The same list is used on both sides, so each value lands in the column
                        // of the same name.
                        db.execSQL("INSERT INTO VERSES (" + cols + ") SELECT " + cols + " FROM temp_VERSES");
                        db.execSQL("DROP TABLE IF EXISTS temp_VERSES");
                    } // No break!
                    // Repeats the rebuild from the case above; once that case has run, both
                    // layouts already match and every column is copied.
                    case 4: {
                        db.execSQL(VerseDAO.CREATE_TABLE_SQL);
                        List<String> commonColumnNames = getColumns(db, VerseDAO.TABLE_NAME);
                        Log.d(TAG, "Deprecated table columns: " + StringUtil.getCSV(commonColumnNames));
                        db.execSQL("ALTER TABLE VERSES RENAME TO temp_VERSES");
                        db.execSQL(VerseDAO.CREATE_TABLE_SQL);
                        commonColumnNames.retainAll(getColumns(db, VerseDAO.TABLE_NAME));
                        Log.d(TAG, "Shared columns: " + StringUtil.getCSV(commonColumnNames));
                        String cols = TextUtils.join(",", commonColumnNames);
                        db.execSQL("INSERT INTO VERSES (" + cols + ") SELECT " + cols + " FROM temp_VERSES");
                        db.execSQL("DROP TABLE IF EXISTS temp_VERSES");
                        // Every version up to 4 reaches this line, so each upgraded database gains
                        // TOPIC.
                        db.execSQL(TopicDAO.CREATE_TABLE_SQL);
                        break;
                    }
                    case 5:
                        break;
                    default:
                        Log.d(TAG, "?????????????????????????????????");
                        Log.w(TAG, "Unknown old version " + oldVersion);
                        Log.d(TAG, "?????????????????????????????????");
                        break;
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        } else {
            Log.d(TAG, "????????????????????????????????????????????????????????????????????????????");
            Log.w(TAG, "Don't know what to do. Will not touch database and hope they are compatible.");
            Log.d(TAG, "????????????????????????????????????????????????????????????????????????????");
        }
    }

}
