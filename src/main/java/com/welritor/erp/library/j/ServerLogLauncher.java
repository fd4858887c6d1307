/*
 * Starts ServerLogService, optionally passing a message under the "log" extra.
 */
package com.welritor.erp.library.j;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welritor.erp.library.service.ServerLogService;

public class ServerLogLauncher {

    public static void start(Context context) {
        start(context, null);
    }

    public static void start(Context context, String message) {
        Intent intent = new Intent(context, ServerLogService.class);

        // A null or empty message leaves the extra out, so the service gets a bare intent.
        if (!TextUtils.isEmpty(message)) {
            intent.putExtra("log", message);
        }

        // The service is started through the application context rather than the caller's own
        // context.
        context.getApplicationContext().startService(intent);
    }
}
