/*
 * Reads two theme colours when the class is first used. The values stay fixed for the process, and
 * a null applicationContext at that moment fails the class initialisation.
 */
package com.welritor.erp.library.config;

import com.welritor.android.ApplicationLoader;
import com.welritor.erp.library.R;

/**
 * Theme colours read once at class load (applicationContext must be set): the primary colour
 * and the accent used to highlight text.
 */
public class ThemeConfig {
    public static final int primaryColor = ApplicationLoader.applicationContext.getResources().getColor(R.color.theme_primary);
    public static final int highlightColor = ApplicationLoader.applicationContext.getResources().getColor(R.color.theme_accent);
}
