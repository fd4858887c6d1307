/*
 * Handles the tap on a shipping push notification on the IntentService worker thread. When the
 * intent's "action" extra is "ERP_SHIPPING", it posts shippingNotified through NotificationCenter2
 * if the app is in the foreground. Otherwise it starts HomeAppActivity with
 * "open_shipping_from_push" set to true. ShippingPushHandler builds the intent that starts this
 * service and puts only the "action" extra.
 */
package com.welritor.erp.chain.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.welritor.android.ui.Components.ForegroundDetector;
import com.welritor.erp.chain.MyApplication;
import com.welritor.erp.chain.auth.NotificationCenter2;
import com.welritor.erp.chain.ui.activity.HomeAppActivity;

public class PushProcessService extends IntentService {
    public PushProcessService() {
        super("PushProcessService");
    }

    public PushProcessService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras.containsKey("action")) {
            if (TextUtils.equals("ERP_SHIPPING", extras.getString("action", ""))) {
                if (ForegroundDetector.getInstance().isForeground()) {
                    NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.shippingNotified);
                } else {
                    Context context = MyApplication.instance.applicationContext;
                    Intent startIntent = new Intent(context, HomeAppActivity.class);
                    // The activity is started from a service rather than an activity, so it has to
                    // be launched into a new task.
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("open_shipping_from_push", true);
                    startIntent.putExtras(bundle);
                    startActivity(startIntent);
                }
            }
        }
    }
}
