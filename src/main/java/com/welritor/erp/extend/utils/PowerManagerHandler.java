/*
 * Holds one lazily created screen wake lock per instance. Repeated closeLock calls reuse it, and
 * one openLock releases it.
 */
package com.welritor.erp.extend.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the screen on: closeLock takes the wake lock (e.g. while a scanning screen is in front),
 * openLock lets it go.
 */
public class PowerManagerHandler {

    private PowerManager.WakeLock wakeLock;

    @SuppressWarnings("deprecation")
    public void closeLock(Context context) {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            // ON_AFTER_RELEASE keeps the screen lit a little longer once the lock is released.
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                    "erp:PowerManagerHandler");
            // Without reference counting, any number of acquire calls is undone by a single
            // release.
            wakeLock.setReferenceCounted(false);
        }
        wakeLock.acquire();
    }

    public void openLock() {
        // The isHeld check makes openLock a no-op before closeLock or after an earlier release.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
