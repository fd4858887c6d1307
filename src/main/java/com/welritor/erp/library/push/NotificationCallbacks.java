/*
 * Registers one handler as the push library's notification callback, so each incoming notification
 * goes through NotificationHandler.handleNotifaction.
 */
package com.welritor.erp.library.push;

import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushNotifactionCallback;

public class NotificationCallbacks {
    public static <T extends NotificationHandler> void registerHandler(final T handler) {
        XGPushManager.setNotifactionCallback(new XGPushNotifactionCallback() {
            @Override
            public void handleNotify(XGNotifaction notification) {
                // Catching every Exception keeps a failing handler from throwing back into the
                // push library that invoked the callback.
                try {
                    handler.handleNotifaction(notification);
                } catch (Exception e) {
                    // errors from the handler are ignored
                }
            }
        });
    }
}
