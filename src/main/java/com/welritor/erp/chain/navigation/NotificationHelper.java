/*
 * Builds the ongoing notification shown while the app runs in the background, and stores in
 * default shared preferences whether background running is enabled. The same notification is
 * cancelled when the app returns to the foreground. Tapping it opens HomeActivity with index 2.
 */
package com.welritor.erp.chain.navigation;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.welritor.erp.chain.R;
import com.welritor.erp.chain.action.AppModuleManager;
import com.welritor.erp.chain.ui.activity.HomeActivity;

public class NotificationHelper {

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static Notification buildForegroundNotification(Context context, int notifId) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // Ongoing and at maximum priority, so the user cannot swipe it away and it sorts near the
        // top.
        builder.setOngoing(true);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);

        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText("正在后台运行");
        builder.setTicker(context.getString(R.string.app_name) + "转入后台运行");
        // The value 2 is passed straight through as the PendingIntent flags.
        builder.setContentIntent(createContentIntent(context, 2));

        return builder.build();
    }

    public final static void setBackgroundEnabled(Context context, boolean enabled) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so the new value is on disk when this returns.
        preferences.edit().putBoolean("enable_background_notif", enabled).commit();
    }

    public final static boolean isBackgroundEnabled(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Background running stays off until it is explicitly enabled.
        return preferences.getBoolean("enable_background_notif", false);
    }

    /**
     * The background connection runs when the user enabled it and someone is signed in.
     */
    public static boolean shouldRunInBackground(Context context) {
        return isBackgroundEnabled(context) && AppModuleManager.hasValidToken();
    }

    /**
     * Back in the foreground the background-running notification goes away.
     */
    public static void onAppForeground(Context context) {
        cancelDefault(context);
    }

    public static void cancelDefault(Context context) {
        // Cancelling removes only a notification posted with this same id.
        cancel(context, 170610);
    }

    public static void cancel(Context context, int notifyId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notifyId);
    }

    private static PendingIntent createContentIntent(Context context, int flags) {
        Intent intent = new Intent(context, HomeActivity.class);
        // The intent carries index 2 and uses request code 1, so repeated calls resolve to the
        // same PendingIntent as long as the intent matches.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("index", 2);
        return PendingIntent.getActivity(context, 1, intent, flags);
    }
}
