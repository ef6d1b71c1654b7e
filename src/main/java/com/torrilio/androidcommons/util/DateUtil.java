package com.torrilio.androidcommons.util;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public abstract class DateUtil {

    /**
     * The first instant of tomorrow, local time: everything before it is today or earlier.
     */
    public static Date getTodayEODExclusive() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    /**
     * Whole days in the given milliseconds, rounded down.
     */
    public static int getDaysFromMils(long mils) {
        return (int) TimeUnit.MILLISECONDS.toDays(mils);
    }
}
