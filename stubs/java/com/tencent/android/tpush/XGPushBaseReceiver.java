// Stand-in for the Tencent XG push SDK (not served): the app's push receiver; XGPushManager's broadcasts become these callbacks.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
    static final int REGISTERED = 1, SHOWN = 2, CLICKED = 3;

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        String custom = intent.getStringExtra("custom");
        if (ACTION_MESSAGE.equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage(title, content, custom));
            return;
        }
        switch (intent.getIntExtra("type", 0)) {
            case REGISTERED:
                onRegisterResult(context, 0, new XGPushRegisterResult(intent.getStringExtra("token")));
                break;
            case SHOWN:
                onNotifactionShowedResult(context, new XGPushShowedResult(intent.getLongExtra("msgId", 0), title, content, custom));
                break;
            case CLICKED:
                onNotifactionClickedResult(context, new XGPushClickedResult(intent.getIntExtra("actionType", 0), title, content, custom));
                break;
            default:
                break;
        }
    }

    /**
     * Always gets error code 0 here, and all four callbacks are empty, where XG declares them
     * abstract and every receiver must implement them.
     */
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result) {
    }

    public void onTextMessage(Context context, XGPushTextMessage message) {
    }

    public void onNotifactionShowedResult(Context context, XGPushShowedResult result) {
    }

    public void onNotifactionClickedResult(Context context, XGPushClickedResult result) {
    }
}
