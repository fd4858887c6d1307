/*
 * Fetches this app's own PackageInfo with flags 0, so optional parts such as activities or
 * permissions are not filled in.
 */
package com.welritor.erp.library.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageInfoHelper {
    public static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        int flag = 0;
        return context.getPackageManager().getPackageInfo(context.getPackageName(), flag);
    }
}
