/*
 * Starts an update check whose route depends on the boolean preference version_update_type, read
 * from default shared preferences on each startTrack call. True goes to AppUpdater.checkForUpdate;
 * false, also the default, goes to UpdateChecker with the package name and a provider authority of
 * the package name plus .fileProvider. stopTrack unregisters UpdateChecker.
 */
package com.welritor.erp.chain.action;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welritor.sdk.track.update.UpdateChecker;
import com.welritor.ui.AppUpdater;

public class TrackManager {
    private static volatile boolean versionUpdateType = false;

    public static void stopTrack() {
        UpdateChecker.unregister();
    }

    public static void startTrack(Activity activity) {
        loadUpdateType(activity);
        if (versionUpdateType) {
            AppUpdater.checkForUpdate();
        } else {
            UpdateChecker.checkUpdate(activity, activity.getPackageName(), activity.getPackageName() + ".fileProvider");
        }
    }

    private static void loadUpdateType(Context context) {
        final SharedPreferences preferences = getPreferences(context);
        TrackManager.versionUpdateType = preferences.getBoolean("version_update_type", false);
    }

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
