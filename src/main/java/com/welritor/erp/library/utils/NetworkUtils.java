/*
 * Reads the active network from ConnectivityManager to report whether any network or specifically
 * Wi-Fi is in use, and opens the system Wi-Fi settings screen.
 */
package com.welritor.erp.library.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class NetworkUtils {
    /**
     * 判断网络是否连接
     */
    public static boolean isNetworkAvailable(Activity activity) {
        Context context = activity.getApplicationContext();

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // isAvailable reports that a connection is possible, which is a weaker check than
        // NetworkInfo.isConnected. No active network gives false.
        return networkInfo != null && networkInfo.isAvailable();
    }

    /**
     * 检查当前连接的网络是不是WIFI。
     *
     * @return true:已连接上WIFI;
     * false:没有连接上WIFI。
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Only the network type is checked: with mobile data active this returns false, and with
        // no active network it returns false.
        return (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * 打开无线网络的配置界面
     */
    public static void openWifiSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK on the
        // intent, so callers are expected to pass an Activity.
        context.startActivity(intent);
    }
}
