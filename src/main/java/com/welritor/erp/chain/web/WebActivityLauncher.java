/*
 * Starts WebActivity with a target URL and a title. The key_web_type extra is added only when a
 * web type is given, so a null type and an empty type both leave it unset.
 */
package com.welritor.erp.chain.web;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welritor.erp.chain.ui.activity.WebActivity;

public class WebActivityLauncher {
    public static void startWebActivity(Context context, String targetUrl, String title, String webType) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("target_url", targetUrl);
        intent.putExtra("title", title);
        if (!TextUtils.isEmpty(webType)) {
            intent.putExtra("key_web_type", webType);
        }
        context.startActivity(intent);
    }
}
