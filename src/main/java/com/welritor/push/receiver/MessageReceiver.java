/*
 * Base receiver for push events: it stores a successful registration's token and dispatches
 * notification actions to abstract hooks that subclasses implement.
 */
package com.welritor.push.receiver;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.welritor.push.PushService;

/**
 * The app's push receiver: a new token is kept (PushService) and handed to onTokenRegistered; a
 * notification's click, delete or other action goes to its own callback. Messages and shown
 * notifications arrive through the push service's own callbacks (onTextMessage,
 * onNotifactionShowedResult).
 */
public abstract class MessageReceiver extends XGPushBaseReceiver {

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result) {
        // Only a zero error code with a non-empty token counts; the token is saved before the hook
        // runs, so getPushToken already returns it inside onTokenRegistered.
        if (errorCode == 0 && result != null && !TextUtils.isEmpty(result.getToken())) {
            PushService.saveToken(context, result.getToken());
            onTokenRegistered(context, result.getToken());
        }
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult result) {
        // A null result is ignored, and no hook runs.
        if (result == null) {
            return;
        }
        if (result.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
            onNotificationClicked(context, result);
        } else if (result.getActionType() == XGPushClickedResult.NOTIFACTION_DELETED_TYPE) {
            onNotificationDeleted(context, result);
        } else {
            // Any action type other than clicked or deleted falls through to this hook.
            onNotificationOtherAction(context, result);
        }
    }

    /**
     * Receives only non-empty tokens from successful registrations.
     */
    protected abstract void onTokenRegistered(Context context, String token);

    protected abstract void onNotificationClicked(Context context, XGPushClickedResult result);

    protected abstract void onNotificationDeleted(Context context, XGPushClickedResult result);

    protected abstract void onNotificationOtherAction(Context context, XGPushClickedResult result);
}
