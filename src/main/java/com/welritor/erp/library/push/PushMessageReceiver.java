/*
 * Reacts to push events from the Tencent push library. Newly registered tokens are uploaded
 * through UploadPushTokenService, and an in-app event is broadcast whenever a notification is
 * shown. Device-authorization commands carried in the custom content of text messages are also
 * handled. The class is abstract and has an empty onNotificationShown hook that a subclass can
 * override to see each shown message. Click, delete and other notification actions are ignored.
 */
package com.welritor.erp.library.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welritor.android.ApplicationLoader;
import com.welritor.erp.library.callback.NotificationCenter2;
import com.welritor.erp.library.common.AppSessionHelper;
import com.welritor.push.receiver.MessageReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PushMessageReceiver extends MessageReceiver {
    @Override
    protected void onTokenRegistered(Context context, String token) {
        // upload the push token to the server
        Intent intent = new Intent(context, UploadPushTokenService.class);
        // The token goes in the PUSHTOKEN extra, which is the key UploadPushTokenService reads
        // back.
        intent.putExtra("PUSHTOKEN", token);
        context.startService(intent);
    }

    @Override
    protected void onNotificationDeleted(Context context, XGPushClickedResult result) {
        // do nothing

    }

    @Override
    protected void onNotificationClicked(Context context, XGPushClickedResult result) {
        // do nothing

    }

    @Override
    protected void onNotificationOtherAction(Context context, XGPushClickedResult result) {
        // do nothing

    }

    @Override
    public void onNotifactionShowedResult(final Context context, XGPushShowedResult result) {
        // A null context or result drops the event without calling the hook or posting
        // pushNotificationShown.
        if (context == null || result == null) {
            return;
        }

        // The subclass hook runs before the pushNotificationShown event is posted to listeners.
        onNotificationShown(result.getMsgId(), result.getTitle(), result.getContent(), result.getCustomContent());
        NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.pushNotificationShown);
    }

    protected void onNotificationShown(Long msgId, String title, String content, String customContent) {

    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        String customContent = message.getCustomContent();
        if (!TextUtils.isEmpty(customContent)) {
            try {
                JSONObject jsonObject = new JSONObject(customContent);
                // The custom content must be a JSON object; a parse failure is printed and
                // otherwise ignored. A missing or JSON-null ACTION, or any action other than the
                // two handled, does nothing.
                if (!jsonObject.isNull("ACTION")) {
                    String action = jsonObject.getString("ACTION");
                    // In the foreground, DEVICE_AUTH_ALLOW is passed on as the deviceAuthAllowed
                    // event. In the background, a notification is shown instead, and tapping it
                    // starts the activity for the action "<package>.LOGIN" in a new, cleared task.
                    if (TextUtils.equals("DEVICE_AUTH_ALLOW", action)) {
                        if (AppSessionHelper.isAppInForeground()) {
                            NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.deviceAuthAllowed);
                        } else {
                            String loginActionString = ApplicationLoader.applicationContext.getPackageName() + ".LOGIN";
                            Intent intent = new Intent(loginActionString);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
                            // Both auth branches use id 100 under the package tag, so each new
                            // auth message replaces the previous one.
                            NotificationHelper.showNotification(context, 100, message.getContent(), message.getTitle(), message.getContent(), pendingIntent);
                        }
                    } else if (TextUtils.equals("DEVICE_AUTH_DELETE", action)) {
                        // Logs out first and then shows a notification with no tap action, whether
                        // or not the app is in the foreground.
                        AppSessionHelper.logoutAndRelogin(context);
                        NotificationHelper.showNotification(context, 100, message.getContent(), message.getTitle(), message.getContent(), null);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
