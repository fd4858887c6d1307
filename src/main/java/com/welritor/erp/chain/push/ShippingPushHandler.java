/*
 * Turns an incoming push payload into the action run when its notification is tapped. A
 * PendingIntent is built only when "ACTION" is "ERP_SHIPPING" and "VALUE" is non-empty. It starts
 * PushProcessService with the action as its "action" extra. Any other payload, or a null one,
 * yields null.
 */
package com.welritor.erp.chain.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.erp.chain.MyApplication;
import com.welritor.erp.library.LibraryApplication;
import com.welritor.erp.library.push.NotificationHandler;

public class ShippingPushHandler extends NotificationHandler {

    @Override
    protected PendingIntent createPendingIntent(JsonNode jsonNode) {
        PendingIntent intent = null;
        if (jsonNode != null) {
            if (jsonNode.has("ACTION")) {
                String action = jsonNode.get("ACTION").asText();
                if (TextUtils.equals("ERP_SHIPPING", action)) {
                    intent = buildShippingIntent(action, jsonNode);
                }
            }
        }
        return intent;
    }

    private static PendingIntent buildShippingIntent(String action, JsonNode data) {
        PendingIntent intent = null;
        // VALUE is only checked for presence and content; its text is not forwarded to the
        // service.
        if (data.has("VALUE") && !TextUtils.isEmpty(data.get("VALUE").asText())) {
            Context context = MyApplication.instance.applicationContext;
            Intent startService = new Intent(context, PushProcessService.class);
            Bundle extras = new Bundle();
            extras.putString("action", action);
            startService.putExtras(extras);
            // Request code 0 and the same target component make every shipping notification share
            // one PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras with the latest.
            intent = PendingIntent.getService(LibraryApplication.instance.applicationContext, 0, startService, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return intent;
    }
}
