// Stand-in for EaseUI's EaseNotifier (not served): a new message becomes a status-bar notification (NotificationManager)
// and rings through RingtoneManager; texts and sounds come from the app's info provider when one is set.
package com.hyphenate.easeui.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseCommonUtils;

public class EaseNotifier {
    private static final int NOTIFY_ID = 0x1365;
    private static final String CHANNEL = "chat";

    public interface EaseNotificationInfoProvider {
        String getDisplayedText(EMMessage message);

        Uri getRingtoneUri(EMMessage message);
    }

    private Context context;
    private EaseNotificationInfoProvider infoProvider;

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setNotificationInfoProvider(EaseNotificationInfoProvider provider) {
        infoProvider = provider;
    }

    public static Uri createCustomRingtoneUri(Context context, int resId) {
        return Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
    }

    public void onNewMsg(EMMessage message, NotificationModel model) {
        String text = infoProvider != null ? infoProvider.getDisplayedText(message)
                : message.getFrom() + ": " + EaseCommonUtils.getMessageDigest(message, context);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Chat", NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId(CHANNEL);
        }
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(text)
                .setTicker(text)
                .setAutoCancel(true);
        if (model != null && model.getIntent() != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, NOTIFY_ID, model.getIntent(),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(NOTIFY_ID, builder.build());
        onRingNewMessage(message);
    }

    /**
     * Rings on every call and never vibrates, unlike EaseUI's notifier, which also vibrates and
     * skips a ring that follows the previous one too closely.
     */
    public void onRingNewMessage(EMMessage message) {
        ring(infoProvider != null ? infoProvider.getRingtoneUri(message) : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
    }

    public void ring(Uri uri) {
        Ringtone ringtone = uri == null ? null : RingtoneManager.getRingtone(context, uri);
        if (ringtone != null) {
            ringtone.play();
        }
    }
}
