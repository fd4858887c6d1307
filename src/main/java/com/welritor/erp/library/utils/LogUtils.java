package com.welritor.erp.library.utils;

import android.util.Log;

public class LogUtils {
    private static final int PREFIX_LENGTH = "welritor_".length();

    public static String tagOf(Class clazz) {
        return buildTag(clazz.getSimpleName());
    }

    /**
     * Android log tags were limited to 23 characters, so names are cut to fit after the "welritor_"
     * prefix. A 20-character name keeps its first 15, giving a 22-character tag.
     */
    public static String buildTag(String name) {
        if (name.length() > 23 - PREFIX_LENGTH) {
            return "welritor_" + name.substring(0, 23 - PREFIX_LENGTH - 1);
        }
        return "welritor_" + name;
    }

    public static void debug(String tag, String msg) {
        if (android.util.Log.isLoggable(tag, android.util.Log.DEBUG)) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void verbose(String tag, String msg) {
        if (isLoggable(tag, android.util.Log.VERBOSE)) {
            Log.v(tag, msg);
        }
    }

    public static boolean isLoggable(String tag, int level) {
        return true;
    }
}
