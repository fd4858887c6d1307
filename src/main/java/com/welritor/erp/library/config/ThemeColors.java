package com.welritor.erp.library.config;

import com.welritor.android.ApplicationLoader;
import com.welritor.erp.library.AppResources;

public class ThemeColors {
    /**
     * Read once when the class is initialised, so applicationContext must already be set. Later
     * resource changes are not picked up.
     */
    public static int themePrimaryColor = ApplicationLoader.applicationContext.getResources().getColor(AppResources.ColorIds.theme_primary);
    public static int textPrimaryColor = ApplicationLoader.applicationContext.getResources().getColor(AppResources.ColorIds.text_primary);
    public static int themePrimaryLightColor = ApplicationLoader.applicationContext.getResources().getColor(AppResources.ColorIds.theme_primary_light);

}
