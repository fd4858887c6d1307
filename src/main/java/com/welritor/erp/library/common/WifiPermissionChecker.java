/*
 * Checks for a network before running a callback, and otherwise shows a dialog the user cannot
 * cancel. The settings button registers an application-wide lifecycle listener and opens the
 * network settings. When the same activity resumes, the listener removes itself and the check runs
 * again, which may show the dialog once more. The other button runs the callback without a
 * network.
 */
package com.welritor.erp.library.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;

import com.welritor.erp.library.utils.NetworkUtils;

/**
 * Runs a start-up step once a network is there; without one the user may open the network
 * settings or go on anyway.
 */
public class WifiPermissionChecker {

    public interface WifiCheckCallback {
        void onContinue();
    }

    public static void checkWifiAndRun(final Activity activity, final WifiCheckCallback callback) {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            callback.onContinue();
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("网络未连接")
                .setMessage("当前没有可用的网络，请先设置网络。")
                .setCancelable(false)
                .setPositiveButton("设置网络", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is registered before the settings screen opens, so the
                        // resume on returning is not missed.
                        activity.getApplication().registerActivityLifecycleCallbacks(
                                new Application.ActivityLifecycleCallbacks() {
                                    @Override
                                    public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                                    }

                                    @Override
                                    public void onActivityStarted(Activity a) {
                                    }

                                    @Override
                                    public void onActivityResumed(Activity a) {
                                        // Resumes of other activities are ignored; the comparison
                                        // is by identity.
                                        if (a != activity) {
                                            return;
                                        }
                                        // Removed before rechecking, so each return runs the check
                                        // once, and a fresh listener is registered if the user
                                        // goes to the settings again.
                                        activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                                        checkWifiAndRun(activity, callback);
                                    }

                                    @Override
                                    public void onActivityPaused(Activity a) {
                                    }

                                    @Override
                                    public void onActivityStopped(Activity a) {
                                    }

                                    @Override
                                    public void onActivitySaveInstanceState(Activity a, Bundle outState) {
                                    }

                                    @Override
                                    public void onActivityDestroyed(Activity a) {
                                        // If the activity is destroyed without resuming, the
                                        // listener is removed here so the application no longer
                                        // holds the activity.
                                        if (a == activity) {
                                            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                                        }
                                    }
                                });
                        NetworkUtils.openWifiSettings(activity);
                    }
                })
                .setNegativeButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs the step even though no network is available.
                        callback.onContinue();
                    }
                })
                .show();
    }
}
