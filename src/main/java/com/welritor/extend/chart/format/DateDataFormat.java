/*
 * Turns date values, or text in one of three fixed layouts, into text in the given pattern, and
 * shows anything it can't read unchanged.
 */
package com.welritor.extend.chart.format;

import android.text.TextUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates through a SimpleDateFormat pattern (e.g. "yyyy/MM/dd"). Values come as dates or as text
 * "yyyy-MM-dd[ HH:mm[:ss]]"; text that is no date, or any text when there is no pattern, is shown
 * as it is.
 */
public class DateDataFormat extends DataFormat {

    /**
     * A text matches a layout only if parsing consumes all of it, so each text matches at most one
     * of these three.
     */
    private static final String[] INPUT_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    public DateDataFormat(String pattern) {
        super(pattern);
    }

    private static Date parse(String text) {
        for (String inputPattern : INPUT_PATTERNS) {
            // A new parser is made on each call, so no SimpleDateFormat instance is shared between
            // threads.
            SimpleDateFormat input = new SimpleDateFormat(inputPattern);
            // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
            // them into the next year.
            input.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = input.parse(text, position);
            if (date != null && position.getIndex() == text.length()) {
                return date;
            }
        }
        return null;
    }

    @Override
    public String format(Object value) {
        if (value == null) {
            return "";
        }
        Date date = value instanceof Date ? (Date) value : parse(value.toString().trim());
        boolean noPattern = TextUtils.isEmpty(pattern);
        // Without a pattern, text is returned unchanged even when it parses as a date; only real
        // Date values go on to be formatted.
        if (date == null || (noPattern && !(value instanceof Date))) {
            return value.toString();
        }
        // With no pattern this line is reached only for Date values, which then print in the
        // date-only input layout.
        return new SimpleDateFormat(noPattern ? INPUT_PATTERNS[2] : pattern).format(date);
    }
}
