/*
 * Error-report screen. It takes the "error" extra, writes it to a crash file through CrashHandler,
 * and shows a bundled HTML page in a WebView with a JavaScript bridge bound to that file. Tapping
 * the submit button posts the file. The reply is decoded as a JSON string: an empty one counts as
 * success and closes the screen, and otherwise it is shown as a toast. onDestroy cancels any
 * request still held in reportLoader.
 */
package com.welritor.erp.library.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.reflect.TypeToken;
import com.welritor.erp.extend.crash.CrashHandler;
import com.welritor.erp.extend.web.CrashJsInterface;
import com.welritor.erp.library.R;
import com.welritor.erp.library.http.StringRetryRequest;
import com.welritor.erp.library.ui.preference.CrashReportPreference;
import com.welritor.erp.library.utils.MessageDialogs;
import com.welritor.rcp.http.Listener;
import com.welritor.rcp.http.NetroidError;
import com.welritor.rcp.utils.JsonUtil;

public class ErrorApplyActivity extends Activity {
    private WebView webView;
    private CrashJsInterface jsInterface;
    private String crashFilePath;
    /**
     * Holds the latest submit request so onDestroy can cancel it; each tap replaces it.
     */
    private StringRetryRequest reportLoader;

    private void submitReport() {
        reportLoader = CrashReportPreference.postCrashReport(this, crashFilePath, new Listener() {
            @Override
            public void onSuccess(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String content) {
                // The body is parsed as a JSON string. An empty or null result means success, and
                // any text is the server's error message.
                String msg = JsonUtil.fromJson(content, new TypeToken<String>() {
                });
                if (TextUtils.isEmpty(msg)) {
                    MessageDialogs.showShortToast(ErrorApplyActivity.this, "提交错误报告成功");
                    finish();
                } else {
                    MessageDialogs.showShortToast(ErrorApplyActivity.this, "提交错误报告异常:" + msg);
                }
            }

            @Override
            public void onError(NetroidError error) {
                // On a network error the screen stays open so the user can submit again.
                MessageDialogs.showShortToast(ErrorApplyActivity.this, "提交错误报告异常:" + error.getMessage());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW lets the action bar split onto a bottom bar on
        // narrow screens.
        getWindow().setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
        setContentView(R.layout.activity_error_apply);
        String error = getIntent().getStringExtra("error");
        // With no error text there is nothing to report, so the screen closes.
        if (TextUtils.isEmpty(error)) {
            finish();
        }
        // Returns the path of the written crash file, which is used for both the page bridge and
        // the upload; an empty path closes the screen.
        crashFilePath = CrashHandler.writeCrash(this, error);
        if (TextUtils.isEmpty(crashFilePath)) {
            finish();
        }
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("提交错误报告");
        webView = (WebView) findViewById(R.id.webView);
        WebSettings ws = webView.getSettings();
        ws.setAllowFileAccess(true);
        ws.setSupportZoom(true);
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        findViewById(R.id.post_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReport();
            }
        });
        jsInterface = new CrashJsInterface(this, crashFilePath);
        if (jsInterface != null) {
            jsInterface.withWebView(webView);
            // The page's script reaches the bridge by the name returned from the bridge's
            // toString.
            webView.addJavascriptInterface(jsInterface, jsInterface.toString());
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At full progress the bridge's onJavascript is called to act on the loaded page.
                if (newProgress == 100) {
                    if (jsInterface != null) {
                        jsInterface.onJavascript();
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // The page is loaded from the app's assets, which needs the file access enabled above.
        webView.loadUrl("file:///android_asset/crash.html");
    }

    @Override
    public void onDestroy() {
        if (reportLoader != null) {
            reportLoader.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home (up) button finishes the screen, and every other item returns false.
        boolean handled = true;
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }
}
