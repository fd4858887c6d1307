/*
 * Reads the running app's version code and version name through PackageInfoHelper, falling back to
 * 0 or an empty string when no package info comes back.
 */
package com.welritor.erp.library.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppVersionHelper {

    /**
     * A NameNotFoundException from the lookup is passed on to the caller.
     */
    public static int getVersionCode(Context context) throws PackageManager.NameNotFoundException {
        PackageInfo pi = PackageInfoHelper.getPackageInfo(context);
        return pi == null ? 0 : pi.versionCode;
    }


    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        PackageInfo pi = PackageInfoHelper.getPackageInfo(context);
        return pi == null ? "" : pi.versionName;
    }

}
