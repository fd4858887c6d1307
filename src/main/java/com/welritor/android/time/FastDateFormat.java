/*
 * Keeps one FastDateFormat per pattern string in a static map. Each one holds a ThreadLocal that
 * creates a SimpleDateFormat in the default locale lazily for every thread, because a
 * SimpleDateFormat keeps mutable state while it works. Entries are never removed, so every
 * distinct pattern stays cached for the life of the process.
 */
package com.welritor.android.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A shared, thread-safe date format per pattern (each thread gets its own SimpleDateFormat).
 */
public class FastDateFormat {

    private static final ConcurrentHashMap<String, FastDateFormat> instances = new ConcurrentHashMap<>();

    private final ThreadLocal<SimpleDateFormat> format;

    private FastDateFormat(final String pattern) {
        format = new ThreadLocal<SimpleDateFormat>() {
            @Override
            protected SimpleDateFormat initialValue() {
                // The locale is read when a thread first uses the format; a later change of the
                // default locale does not affect formats that already exist.
                return new SimpleDateFormat(pattern, Locale.getDefault());
            }
        };
    }

    public static FastDateFormat getInstance(String pattern) {
        FastDateFormat instance = instances.get(pattern);
        if (instance == null) {
            // If two threads race here, both construct an instance, but putIfAbsent keeps only one
            // and both return that one.
            instances.putIfAbsent(pattern, new FastDateFormat(pattern));
            instance = instances.get(pattern);
        }
        return instance;
    }

    public String format(long millis) {
        // Each thread formats with its own instance, so no locking is needed.
        return format.get().format(new Date(millis));
    }

    public String format(Calendar calendar) {
        return format.get().format(calendar.getTime());
    }

    public Date parse(String text) throws ParseException {
        // Lenient by default, and it parses from the start of the text; trailing text is ignored,
        // and an unreadable beginning throws ParseException.
        return format.get().parse(text);
    }
}
