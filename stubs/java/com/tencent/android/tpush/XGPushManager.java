// Stand-in for the Tencent XG push SDK (not served): registers this install with a local token and lets a test deliver
// messages, notifications and clicks to the app's receiver (XGPushBaseReceiver broadcasts, same package).
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushManager {
    private static XGPushNotifactionCallback notifactionCallback;

    /** The token is made once per install and kept; it goes to the callback and to the receiver. */
    public static void registerPush(Context context, XGIOperateCallback callback) {
        SharedPreferences sp = context.getSharedPreferences("xg_push_standin", Context.MODE_PRIVATE);
        String token = sp.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("token", token).commit();
        }
        if (callback != null) {
            callback.onSuccess(token, 0);
        }
        context.sendBroadcast(feedback(context, XGPushBaseReceiver.REGISTERED).putExtra("token", token));
    }

    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        registerPush(context, callback);
    }

    public static void setNotifactionCallback(XGPushNotifactionCallback callback) {
        notifactionCallback = callback;
    }

    public static void cancelAllNotifaction(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public static void deliverTextMessage(Context context, String title, String content, String customContent) {
        context.sendBroadcast(message(new Intent(XGPushBaseReceiver.ACTION_MESSAGE).setPackage(context.getPackageName()), title, content, customContent));
    }

    /** Shows the notification (through the app's callback when one is set) and reports it shown. */
    public static void deliverNotifaction(Context context, int msgId, String title, String content, String customContent) {
        Notification notification = new Notification.Builder(context).setContentTitle(title).setContentText(content)
                .setSmallIcon(android.R.drawable.stat_notify_chat).build();
        if (notifactionCallback != null) {
            notifactionCallback.handleNotify(new XGNotifaction(msgId, notification, customContent));
        } else {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(msgId, notification);
        }
        context.sendBroadcast(message(feedback(context, XGPushBaseReceiver.SHOWN), title, content, customContent).putExtra("msgId", (long) msgId));
    }

    public static void deliverClick(Context context, int actionType, String title, String content, String customContent) {
        context.sendBroadcast(message(feedback(context, XGPushBaseReceiver.CLICKED), title, content, customContent).putExtra("actionType", actionType));
    }

    private static Intent feedback(Context context, int type) {
        return new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(context.getPackageName()).putExtra("type", type);
    }

    private static Intent message(Intent intent, String title, String content, String customContent) {
        return intent.putExtra("title", title).putExtra("content", content).putExtra("custom", customContent);
    }
}
