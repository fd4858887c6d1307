/*
 * Reads and writes boolean flags in the default SharedPreferences of the given context.
 */
package com.welritor.erp.library.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Boolean flags in the app's default preferences.
 */
public class PreferenceHelper {

    public static boolean getPreference(Context context, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }

    /**
     * commit writes at once; otherwise the write is applied in the background.
     */
    public static void setPreference(Context context, String key, boolean value, boolean commit) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value);
        if (commit) {
            // commit blocks until the write reaches storage.
            editor.commit();
        } else {
            // apply updates the in-memory value at once, so a getPreference right after already
            // sees it.
            editor.apply();
        }
    }
}
