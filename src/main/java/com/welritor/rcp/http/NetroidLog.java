/*
 * Formats the message with String.format and logs it at error level under one tag.
 */
package com.welritor.rcp.http;

import android.util.Log;

/**
 * Error log of the request queue.
 */
public class NetroidLog {
    private static final String TAG = "Netroid";

    public static void e(String format, Object... args) {
        // An invalid format string throws before anything is logged.
        Log.e(TAG, String.format(format, args));
    }

    public static void e(Throwable tr, String format, Object... args) {
        Log.e(TAG, String.format(format, args), tr);
    }
}
