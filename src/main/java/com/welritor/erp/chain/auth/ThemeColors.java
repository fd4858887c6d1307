/*
 * Holds app-wide colours: three are read from resources when the class first loads, and button
 * text and icons use fixed opaque white.
 */
package com.welritor.erp.chain.auth;

import com.welritor.android.ApplicationLoader;
import com.welritor.erp.chain.R;

public class ThemeColors {

    /**
     * Not final, so callers can reassign the primary and secondary colours at runtime.
     */
    public static int primaryColor = ApplicationLoader.applicationContext.getResources().getColor(R.color.rcmp_primary);
    public static int secondaryColor = ApplicationLoader.applicationContext.getResources().getColor(R.color.rcmp_secondary);
    public static final int backgroundColor = ApplicationLoader.applicationContext.getResources().getColor(R.color.rcmp_colorGray);
    /**
     * Text and icons on the primary-coloured buttons.
     */
    public static final int buttonTextColor = 0xffffffff;
    public static final int buttonIconColor = 0xffffffff;

}
