/*
 * One lazily made instance registers for activity lifecycle callbacks on the application context.
 * onActivityStarted and onActivityStopped move a shared counter, and listeners hear only about its
 * 0-to-1 and 1-to-0 changes. isForeground reads the same counter. The other lifecycle callbacks
 * are ignored.
 */
package com.welritor.android.ui.Components;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.welritor.android.ApplicationLoader;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Counts the application's started activities and tells the listeners when the first one starts
 * (the app came to the foreground) and when the last one stops (it went to the background).
 * Activities started before the first getInstance() are not counted.
 */
public class ForegroundDetector implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static ForegroundDetector instance;

    /**
     * Copy-on-write, so a listener added while a callback is iterating does not disturb the loop.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private int startedCount;

    /**
     * Synchronized so two threads cannot both create an instance and register it twice.
     */
    public static synchronized ForegroundDetector getInstance() {
        if (instance == null) {
            instance = new ForegroundDetector();
            ((Application) ApplicationLoader.applicationContext).registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public boolean isForeground() {
        return startedCount > 0;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the first started activity notifies. Opening a second activity raises the count to
        // 2 silently.
        if (++startedCount == 1) {
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The > 0 check keeps the count from going negative when an activity that started before
        // registration stops. That stop is ignored.
        if (startedCount > 0 && --startedCount == 0) {
            for (Listener listener : listeners) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
