/*
 * Collects the app's version code and the current network type into a map, reading both through
 * the global application context, and serializes the map to JSON with Gson. The class also starts
 * the outdoor sign-in activity for a result.
 */
package com.welritor.erp.chain.navigation;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.google.gson.Gson;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.ApplicationLoader;
import com.welritor.erp.chain.ui.sign.ExtSignOutdoorActivity;

import java.util.HashMap;

public class AppInfo {
    public static void startSignOutdoorForResult(Activity context, String signTagName, boolean allowSkip, int PIC_REQUEST_CODE) {
        Intent intent = new Intent(context, ExtSignOutdoorActivity.class);
        context.startActivityForResult(intent, PIC_REQUEST_CODE);
    }

    public static String getAppInfoJson() {
        HashMap<String, String> appInfo = new HashMap<>();
        try {
            PackageInfo pInfo = ApplicationLoader.applicationContext.getPackageManager().getPackageInfo(ApplicationLoader.applicationContext.getPackageName(), 0);
            // A version code of 42 is written as "version(42)".
            appInfo.put("APP_VERSION", String.format("version(%d)", pInfo.versionCode));
        } catch (Exception e) {
            // A failed package lookup still sets the key, to "ERROR", so the JSON always holds
            // both APP_VERSION and NETWORK.
            appInfo.put("APP_VERSION", "ERROR");
        }

        int type = AndroidUtilities.getNetWorkType(ApplicationLoader.applicationContext);
        String desc = AndroidUtilities.getNetWorkTypeDesc(type);
        appInfo.put("NETWORK", desc);

        return new Gson().toJson(appInfo);
    }
}
