/*
 * Reads a boolean flag from the app's default shared preferences to tell whether error debug mode
 * is on, treating a missing key as off.
 */
package com.welritor.erp.library.debug;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class DebugModeHelper {

    public static boolean isErrorDebugMode(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean("ErrorDebugMode", false);
    }
}
