/*
 * Registers this install with the push service and stores the token it returns in shared
 * preferences. init and bind go through PushRegistrar, which registers without an account once per
 * process; register and startPush register directly, with an account when one is given. A token
 * also reaches saveToken from MessageReceiver.onRegisterResult, so the last writer wins.
 */
package com.welritor.push;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.welritor.android.log.FileLog;
import com.welritor.push.core.PushRegistrar;

/**
 * The app's side of the push service: registers this install (bound to an account, e.g. the
 * company code, where one is given) and keeps the token the service hands out.
 */
public class PushService {

    private static final String PREFS = "push_service";
    private static final String KEY_TOKEN = "token";

    public static void saveToken(Context context, String token) {
        // apply writes asynchronously, while getPushToken sees the new value at once.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_TOKEN, token).apply();
    }

    /**
     * The token of this install, "" before the first registration succeeded.
     */
    public static String getPushToken(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TOKEN, "");
    }

    /**
     * Sets the push service up for this app (PushRegistrar.init).
     */
    public static void init(Context context) {
        // Registration happens only on the first init or bind in a process; later calls do
        // nothing.
        PushRegistrar.init(context);
    }

    /**
     * Same as init.
     */
    public static void bind(Context context) {
        PushRegistrar.init(context);
    }

    public static void register(Context context) {
        // A null account takes the branch without an account in register.
        register(context, null);
    }

    /**
     * Registers bound to the account, or without one when it is empty.
     */
    public static void register(Context context, String account) {
        // The callback keeps only the application context, so a pending registration doesn't hold
        // on to an activity.
        final Context appContext = context.getApplicationContext();
        XGIOperateCallback callback = new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                // The token is whatever data.toString() gives; a null result keeps the previous
                // token.
                if (data != null) {
                    saveToken(appContext, data.toString());
                }
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                // A failure is only logged: the stored token stays as it was and nothing retries.
                FileLog.e("PushService", "register failed: " + errCode + " " + msg);
            }
        };
        // Both null and "" register without binding to an account.
        if (TextUtils.isEmpty(account)) {
            XGPushManager.registerPush(appContext, callback);
        } else {
            XGPushManager.registerPush(appContext, account, callback);
        }
    }

    /**
     * Starts the push for the signed-in company.
     */
    public static void startPush(Context context, String companyCode) {
        // This path skips the PushRegistrar guard, so each call registers again.
        register(context, companyCode);
    }
}
