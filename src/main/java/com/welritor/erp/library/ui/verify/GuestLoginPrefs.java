/*
 * Reads and writes one guest-login flag in the app's default shared preferences, and the flag
 * reads as true until it is first stored.
 */
package com.welritor.erp.library.ui.verify;

import android.content.Context;
import android.preference.PreferenceManager;

public class GuestLoginPrefs {

    public static void setGuestLoginEnabled(Context context, boolean enable) {
        // commit() writes to disk synchronously before returning.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("EnableGuestLogin", enable).commit();
    }

    public static boolean isGuestLoginEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("EnableGuestLogin", true);
    }

}
