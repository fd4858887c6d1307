/*
 * Looks up the app's package name, either through the LibraryApplication instance's context or
 * through a caller's Context. Both lookups go through getPackageInfo and return null if the
 * package is not found. getPackageNameOrEmpty skips the PackageManager and returns "" for a null
 * context.
 */
package com.welritor.erp.library.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.welritor.android.ApplicationLoader;
import com.welritor.erp.library.LibraryApplication;

public class PackageNameHelper {

    public static String getAppPackageName() {
        String packageName = null;
        try {
            // LibraryApplication.instance and its context must be set before this runs; a null
            // there throws NullPointerException, which is not caught.
            ApplicationLoader applicationLoader = LibraryApplication.instance;
            packageName = applicationLoader.applicationContext.getPackageName();
            packageName = applicationLoader.applicationContext.getPackageManager().getPackageInfo(packageName, 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageName = null;
        }

        return packageName;
    }


    public static String getPackageName(Context context) {
        String packageName = null;
        try {
            // If the lookup throws, the stack trace is printed and packageName stays null.
            packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageName;
    }

    public static String getPackageNameOrEmpty(Context context) {
        return context == null ? "" : context.getPackageName();
    }

}
