/*
 * WebChromeClient that reports page-load progress and page titles to a Handler, and leaves
 * JavaScript dialogs to the default behaviour. Progress goes out as what 0 with the percentage in
 * arg1, and titles go out as what 1 with the title in obj. With a null handler nothing is sent.
 */
package com.welritor.erp.chain.web;

import android.os.Handler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class ProgressWebChromeClient extends WebChromeClient {
    private final Handler handler;

    public ProgressWebChromeClient(Handler handler) {
        this.handler = handler;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (handler != null) {
            // obtainMessage targets this handler, so sendToTarget queues the message on the
            // handler's looper; newProgress runs from 0 to 100.
            handler.obtainMessage(0, newProgress, 0).sendToTarget();
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (handler != null) {
            handler.obtainMessage(1, title).sendToTarget();
        }
    }
}
