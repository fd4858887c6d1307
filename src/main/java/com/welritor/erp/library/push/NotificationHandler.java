/*
 * Posts a push notification through the system NotificationManager, optionally with a tap action
 * built from the message's custom JSON content. handleNotifaction parses that content with Jackson
 * and passes the tree to createPendingIntent, which returns null here. createPendingIntent is the
 * extension point a subclass can override to supply an intent. A null result keeps the
 * notification's existing contentIntent.
 */
package com.welritor.erp.library.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.ApplicationLoader;
import com.welritor.android.io.json.JacksonMapper;
import com.welritor.android.log.FileLog;
import com.tencent.android.tpush.XGNotifaction;

import java.io.IOException;

public class NotificationHandler {

    private PendingIntent buildPendingIntent(String customContent) {
        if (!TextUtils.isEmpty(customContent)) {
            JsonNode jsonNode = parseJson(customContent);
            return createPendingIntent(jsonNode);
        }
        return null;
    }

    protected PendingIntent createPendingIntent(JsonNode jsonNode) {
        return null;
    }

    /**
     * Returns null for empty input, or after logging the IOException when Jackson can't read the
     * text. An override of createPendingIntent must therefore accept a null node.
     */
    private static JsonNode parseJson(String customStr) {
        JsonNode jsonNode = null;
        if (!TextUtils.isEmpty(customStr)) {
            try {
                jsonNode = JacksonMapper.getInstance().readTree(customStr);
            } catch (IOException e) {
                FileLog.e(e);
            }
        }
        return jsonNode;
    }

    public void handleNotifaction(XGNotifaction xgNotification) {
        Notification notification = xgNotification.getNotifaction();
        String custom = xgNotification.getCustomContent();
        PendingIntent pendingIntent = buildPendingIntent(custom);
        if (pendingIntent != null) {
            notification.contentIntent = pendingIntent;
        }
        NotificationManager manager = (NotificationManager) ApplicationLoader.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts with the push library's id and no tag, so a later notification with the same id
        // replaces this one.
        manager.notify(xgNotification.getNotifyId(), notification);
    }
}
