/*
 * Shows toasts from any thread by posting the work to the main looper. One static Toast is reused,
 * so each new message replaces the one on screen instead of queuing behind it.
 */
package com.welritor.erp.library.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastHelper {
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Toast sharedToast = null;
    private static Object toastLock = new Object();


    public static void showToast(final Context context, final String message) {
        showToastWithDuration(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToastWithDuration(final Context context, final String message, final int duration) {
        // The background thread only posts to the handler; the toast is created and shown on the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (toastLock) {
                            if (sharedToast != null) {
                                sharedToast.setText(message);
                                sharedToast.setDuration(duration);
                            } else {
                                // The first caller's context is kept in the static field for the
                                // life of the process, so an application context avoids holding an
                                // Activity.
                                sharedToast = Toast.makeText(context, message, duration);
                            }
                            sharedToast.show();
                        }
                    }
                });
            }
        }).start();
    }
}
