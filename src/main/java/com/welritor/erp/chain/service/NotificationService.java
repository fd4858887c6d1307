/*
 * Runs as a started service whose only job is to hold the ongoing notification in the foreground.
 * Each start command posts it under the fixed id, and destroying the service takes it down.
 */
package com.welritor.erp.chain.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.welritor.erp.chain.navigation.NotificationHelper;

/**
 * Keeps the app's connections (IM, push) alive while the app is in the background: runs in the
 * foreground with the ongoing "running in background" notification. MyApplication starts it when
 * the app goes to the background (if the user enabled it) and stops it on return.
 */
public class NotificationService extends Service {
    /**
     * The id NotificationHelper.cancelDefault removes.
     */
    private static final int NOTIFICATION_ID = 170610;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(NOTIFICATION_ID, NotificationHelper.buildForegroundNotification(this, NOTIFICATION_ID));
        // START_STICKY asks the system to recreate the service after killing it. The restart calls
        // this method again, which re-enters the foreground; the intent is never read, so a null
        // one does no harm.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Passing true also removes the notification, so it does not outlive the service.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service is only ever started and stopped.
        return null;
    }
}
