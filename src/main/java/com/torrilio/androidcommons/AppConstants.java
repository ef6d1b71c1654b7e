/*
 * Holds shared constants: a year-month-day date format fixed to the US locale, and the line
 * separator the platform reports.
 */
package com.torrilio.androidcommons;

import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class AppConstants {

    public static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
}
