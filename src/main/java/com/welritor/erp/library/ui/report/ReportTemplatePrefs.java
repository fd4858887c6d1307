/*
 * Stores and reads one boolean flag in the app's default SharedPreferences, with false when it has
 * never been set.
 */
package com.welritor.erp.library.ui.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ReportTemplatePrefs {

    public static void setDefaultLoad(Context context, boolean load) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit() writes synchronously, so the new value is on disk when this returns.
        prefs.edit().putBoolean("report_template_is_default_load", load).commit();
    }

    public static boolean isDefaultLoad(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("report_template_is_default_load", false);
    }
}
