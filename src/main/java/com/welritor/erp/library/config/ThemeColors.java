/*
 * Holds three colors read once from application resources when the class is first used, so
 * ApplicationLoader.applicationContext must be set before then.
 */
package com.welritor.erp.library.config;

import com.welritor.android.ApplicationLoader;
import com.welritor.erp.library.R;

public class ThemeColors {
    /**
     * Resource changes made later are not picked up by these fields.
     */
    public static int themePrimaryColor = ApplicationLoader.applicationContext.getResources().getColor(R.color.theme_primary);
    public static int textPrimaryColor = ApplicationLoader.applicationContext.getResources().getColor(R.color.text_primary);
    public static int themePrimaryLightColor = ApplicationLoader.applicationContext.getResources().getColor(R.color.theme_primary_light);

}
