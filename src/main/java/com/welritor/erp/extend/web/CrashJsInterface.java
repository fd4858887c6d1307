/*
 * getCrash reads the crash file from the files directory and returns it pretty-printed if it is
 * JSON, raw otherwise, or empty if unreadable. withWebView must be called before onJavascript.
 * onJavascript then runs a script in that WebView, which calls getCrash through the JavaScript
 * name "crash" and writes the result into the page.
 */
package com.welritor.erp.extend.web;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.welritor.erp.extend.crash.CrashHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Shows a crash report (a crash file of the app's files directory) in a web page: the page reads
 * it through getCrash() of this object, registered under toString(); onJavascript, called once the
 * page has loaded, puts it into the page's element "crash" (made if missing).
 */
public class CrashJsInterface {

    private final Context context;
    private final String crashFileName;
    private WebView webView;

    public CrashJsInterface(Context context, String crashFileName) {
        // Keeps the application context, so this object holds no reference to the activity that
        // created it.
        this.context = context.getApplicationContext();
        this.crashFileName = crashFileName;
    }

    public void withWebView(WebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public String getCrash() {
        String text = CrashHandler.readCrashFromFile(new File(context.getFilesDir(), crashFileName));
        // A missing or unreadable file gives an empty string, so the page shows an empty block
        // rather than "null".
        if (text == null) {
            return "";
        }
        try {
            // Indents JSON by 2 spaces. Text that is not JSON falls through to the catch and is
            // returned unchanged.
            return new JSONObject(text).toString(2);
        } catch (JSONException e) {
            return text;
        }
    }

    public void onJavascript() {
        if (webView != null) {
            // The string concatenation inserts toString() ("crash") as the object name, matching
            // the registration. Using textContent shows the report as text instead of parsing it
            // as HTML.
            webView.evaluateJavascript("(function(){var e=document.getElementById('crash');"
                    + "if(!e){e=document.createElement('pre');e.id='crash';e.style.whiteSpace='pre-wrap';"
                    + "document.body.appendChild(e);}e.textContent=" + this + ".getCrash();})()", null);
        }
    }

    @Override
    public String toString() {
        return "crash";
    }
}
