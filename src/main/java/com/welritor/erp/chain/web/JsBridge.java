/*
 * Object meant for addJavascriptInterface: its showToast passes the page's text to a Handler as
 * message what 100, with the text in obj.
 */
package com.welritor.erp.chain.web;

import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

public class JsBridge {
    public static String JS_INTERFACE_NAME = "Android";
    private Handler handler;

    public JsBridge(Handler handler) {
        this.handler = handler;
    }

    @JavascriptInterface
    public void showToast(String msg) {
        // WebView calls JavaScript interface methods off the main thread, so the work is handed to
        // the handler's thread instead of touching UI here.
        Message message = Message.obtain();
        message.what = 100;
        message.obj = msg;
        handler.sendMessage(message);
    }
}
