/*
 * Keeps one static config and a weak reference to the resumed activity. init stores the config
 * and, on its first call only, registers lifecycle callbacks that keep that reference current.
 * Both public check methods need both values: without init, or when no activity is resumed, the
 * check is skipped and only logged. The dialog title and the FileProvider authority passed to
 * UpdateChecker are derived from the front activity and the config's package name.
 */
package com.welritor.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.welritor.android.log.FileLog;
import com.welritor.sdk.track.update.UpdateChecker;

import java.lang.ref.WeakReference;

/**
 * The app's update check (through UpdateChecker, on the activity in front) and its error log.
 * init must run first: it keeps the config and starts following the activity in front.
 */
public class AppUpdater {

    private static final String TAG = "AppUpdater";

    private static PushBuilderConfig config;
    /**
     * Weak, so this static field does not by itself keep an activity from being collected. It
     * starts empty, so a check made before any resume is skipped.
     */
    private static WeakReference<Activity> frontActivity = new WeakReference<>(null);

    /**
     * icon and launchActivity are for a download notification, which the update service here
     * does not post.
     */
    public static synchronized void init(Context context, PushBuilderConfig config, int icon, Class<?> launchActivity) {
        // Only a call made while config is still null registers the callbacks. Later calls only
        // replace the config, so each resume is tracked once.
        boolean first = AppUpdater.config == null;
        AppUpdater.config = config;
        if (first) {
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityResumed(Activity activity) {
                    frontActivity = new WeakReference<>(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    // Clears only if the paused activity is the one held, so a pause that arrives
                    // after another activity's resume does not wipe the newer reference.
                    if (frontActivity.get() == activity) {
                        frontActivity = new WeakReference<>(null);
                    }
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        }
    }

    /**
     * Asked for by the user: also tells when the app is up to date.
     */
    public static void checkUpdate() {
        check(true);
    }

    /**
     * In the background: only a new version is shown.
     */
    public static void checkForUpdate() {
        check(false);
    }

    private static void check(boolean tellUpToDate) {
        Activity activity = frontActivity.get();
        if (config == null || activity == null) {
            FileLog.e(TAG, "update check skipped: " + (config == null ? "not set up" : "no activity in front"));
            return;
        }
        // The title is a fixed Chinese prefix followed by the app's label from the package
        // manager.
        String title = "发现新版本 " + activity.getApplicationInfo().loadLabel(activity.getPackageManager());
        // The authority comes from config.packageName, not from the context. For example,
        // packageName com.example.shop gives com.example.shop.fileProvider, which must match a
        // FileProvider declared for the app.
        UpdateChecker.checkUpdate(activity, title, config.packageName + ".fileProvider", tellUpToDate);
    }

    /**
     * Every logging variant, whatever its name, writes through FileLog.e, so log, logError and
     * logException produce the same kind of entry.
     */
    public static void log(String tag, String message) {
        FileLog.e(tag, message);
    }

    public static void log(String tag, Throwable error) {
        FileLog.e(tag, error);
    }

    public static void logError(String tag, String message) {
        FileLog.e(tag, message);
    }

    public static void logError(String tag, Throwable error) {
        FileLog.e(tag, error);
    }

    public static void logException(String tag, Throwable error) {
        FileLog.e(tag, error);
    }
}
