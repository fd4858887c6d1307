/*
 * Shows and cancels app notifications keyed by the package name as tag plus an integer id.
 * showNotification builds an auto-cancelling notification that plays the default notification
 * sound and vibrates briefly. cancelNotifications removes notifications under that same tag. It
 * therefore matches those posted through showNotification, not untagged ones such as
 * NotificationHandler's.
 */
package com.welritor.erp.library.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.welritor.android.ApplicationLoader;
import com.welritor.erp.library.R;

public class NotificationHelper {

    public static void showNotification(Context context, int notificationId, String tickerText, String contentTitle, String contentText, PendingIntent pendingIntent) {
        Uri ringUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The vibrate pattern starts at once, vibrates 180 ms, pauses 80 ms, then vibrates 120 ms.
        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notifications_on_white_24dp)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setWhen(System.currentTimeMillis())
                .setTicker(tickerText)
                .setSound(ringUri)
                .setVibrate(new long[]{0, 180, 80, 120})
                .setAutoCancel(true);
        // A null intent is allowed and leaves the notification without a content intent.
        if (pendingIntent != null) {
            notiBuilder.setContentIntent(pendingIntent);
        }
        Notification notiNew = notiBuilder.build();
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(context.getPackageName(), notificationId, notiNew);
    }

    public static void cancelNotifications(int... ids) {
        // Null or empty varargs do nothing, and each id is cancelled under the package-name tag
        // that showNotification posts with.
        if (ids != null && ids.length > 0) {
            NotificationManager mNotifyMgr = (NotificationManager) ApplicationLoader.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
            String id = ApplicationLoader.applicationContext.getPackageName();
            for (int notificationId : ids) {
                mNotifyMgr.cancel(id, notificationId);
            }
        }
    }
}
