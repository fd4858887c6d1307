/*
 * The subclass's isDebugEnabled() is copied into a static flag in onCreate. isDebugMode() then
 * serves that flag to code without an application reference, and returns false before onCreate
 * runs.
 */
package com.welritor.erp.library;

import com.welritor.android.ApplicationLoader;

/**
 * Application base of the library: the app tells through isDebugEnabled() whether debug
 * functions (test screens) are offered.
 */
public class RootApplication extends ApplicationLoader {

    private static volatile boolean debugMode;

    protected boolean isDebugEnabled() {
        return false;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Read once at startup. Later changes to what isDebugEnabled returns are not picked up.
        debugMode = isDebugEnabled();
    }
}
