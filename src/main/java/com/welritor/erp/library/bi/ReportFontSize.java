/*
 * Reads the saved report font level from the app_setting preferences and turns it into a text
 * size.
 */
package com.welritor.erp.library.bi;

import android.content.Context;
import android.content.SharedPreferences;

import com.welritor.android.ApplicationLoader;

public class ReportFontSize {

    public static final String[] FONT_SIZE_LABELS = {"正常(14)", "大(16)", "超大(18)", "PAD专用(20)", "PAD专用(22)"};

    public static int getFontSize() {
        return sizeForLevel(getSavedFontSize());
    }

    /**
     * Levels 1 to 4 give 16, 18, 20 and 22. Level 0, which is also the value when nothing is
     * saved, gives 14, as does any other level. The level is the index of its label in
     * FONT_SIZE_LABELS.
     */
    private static int sizeForLevel(int level) {
        if (level == 1) {
            return 16;
        } else if (level == 2) {
            return 18;
        } else if (level == 3) {
            return 20;
        } else if (level == 4) {
            return 22;
        } else {
            return 14;
        }
    }

    public static int readIntPreference(String key) {
        return getSettings().getInt(key, 0);
    }

    public static int getSavedFontSize() {
        return readIntPreference("setting_report_font_size");
    }

    private static SharedPreferences getSettings() {
        return ApplicationLoader.applicationContext.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
    }
}
