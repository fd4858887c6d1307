// Stand-in for the Tencent XG push SDK (not served): a notification handed to the app's XGPushNotifactionCallback before it is shown.
package com.tencent.android.tpush;

import android.app.Notification;

public class XGNotifaction {
    private final int notifyId;
    private final Notification notifaction;
    private final String customContent;

    public XGNotifaction(int notifyId, Notification notifaction, String customContent) {
        this.notifyId = notifyId;
        this.notifaction = notifaction;
        this.customContent = customContent;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public Notification getNotifaction() {
        return notifaction;
    }

    public String getCustomContent() {
        return customContent;
    }
}
