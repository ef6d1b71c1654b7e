package com.torrilio.androidcommons.util;

import android.database.Cursor;

import java.text.DateFormat;
import java.util.Date;

/**
 * Date conversions that pass null through instead of throwing. Dates travel as text of
 * milliseconds.
 */
public abstract class SafeUtil {

    public static String getLongString(Date date) {
        return date == null ? null : Long.toString(date.getTime());
    }

    public static Date getDateFromLongString(String mils) {
        return mils == null || mils.trim().isEmpty() ? null : new Date(Long.parseLong(mils.trim()));
    }

    /**
     * A NULL column gives null.
     */
    public static Date getDateFromLong(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        return cursor.isNull(index) ? null : new Date(cursor.getLong(index));
    }

    public static String format(DateFormat dateFormat, Date date) {
        return date == null ? null : dateFormat.format(date);
    }
}
