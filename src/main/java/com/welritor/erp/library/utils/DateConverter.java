/*
 * Static helpers convert java.util.Date values to epoch milliseconds and to and from text through
 * SimpleDateFormat. Each call creates its own formatter, so no formatter state is shared between
 * calls or threads.
 */
package com.welritor.erp.library.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateConverter {

    public static long toMillis(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTime(date);
        return calendar.getTimeInMillis();
    }

    public static String format(Date date, String format) {
        if (date == null) {
            return "";
        }
        // A null or empty pattern falls back to yyyy-MM-dd, which gives a calendar date with no
        // time part.
        String dateTimeFormat = TextUtils.isEmpty(format) ? "yyyy-MM-dd" : format;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateTimeFormat);
        return simpleDateFormat.format(date);
    }

    public static Date now() {
        return new Date(System.currentTimeMillis());
    }

    public static Date parse(String date) throws ParseException {
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        // The no-argument SimpleDateFormat uses the default locale's pattern, so input must match
        // that pattern or ParseException is thrown.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
        return simpleDateFormat.parse(date);
    }

    public static String formatOrNull(Date date, String format) {
        if (date == null) {
            return null;
        }
        // Same fallback pattern as format, but a null date yields null.
        String dateTimeFormat = (format == null || format.length() <= 0) ? "yyyy-MM-dd" : format;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateTimeFormat);
        return simpleDateFormat.format(date);
    }
}
