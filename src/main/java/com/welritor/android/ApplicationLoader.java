/*
 * Application subclass that stores itself and its application context in static fields during
 * onCreate, where AndroidUtilities reads them; until onCreate runs, both fields are null.
 * getAppVersion reads the installed package's version code through that context.
 */
package com.welritor.android;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Application base: keeps the application context for the framework.
 */
public class ApplicationLoader extends Application {

    /**
     * Volatile, so threads other than the main one see the values once onCreate has stored them.
     */
    public static volatile ApplicationLoader instance;
    public static volatile Context applicationContext;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        applicationContext = getApplicationContext();
    }

    /**
     * The installed version code, or 0 when it can't be read.
     */
    public static int getAppVersion() {
        try {
            return applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
