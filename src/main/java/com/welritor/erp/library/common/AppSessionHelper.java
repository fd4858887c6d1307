/*
 * Static entry points for session-level actions: help dialogs, the foreground check, relogin and
 * the scanner settings screen. Each method forwards to the Android APIs or to ForegroundDetector,
 * LoginLauncher or the scanner settings activity, and none keeps state.
 */
package com.welritor.erp.library.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.welritor.android.ui.Components.ForegroundDetector;
import com.welritor.erp.library.account.LoginLauncher;
import com.welritor.erp.library.scanner.ScannerSettingActivity;

public class AppSessionHelper {

    /**
     * Shows a help page (e.g. a file:///android_asset page) in a dialog.
     */
    public static void openHelp(Activity activity, String title, String url) {
        // A new WebView is made for each dialog and starts loading before the dialog shows; the
        // positive button has no listener, so it only dismisses the dialog.
        WebView webView = new WebView(activity);
        webView.loadUrl(url);
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(webView)
                .setPositiveButton("关闭", null)
                .show();
    }

    public static boolean isAppInForeground() {
        return ForegroundDetector.getInstance().isForeground();
    }

    /**
     * Ends the session (cached login included) and opens the login screen on a new task.
     */
    public static void logoutAndRelogin(Context context) {
        LoginLauncher.launchLogin(context, true);
    }

    public static void openScannerSettings(Activity activity) {
        activity.startActivity(new Intent(activity, ScannerSettingActivity.class));
    }
}
