/*
 * Builder collects the URL, title and optional button text into the fragment arguments and hands
 * over the FragmentManager. show(jsInterface) then attaches the interface and displays the
 * fragment. onCreateDialog builds a JavaScript-enabled WebView, wires in the interface, loads the
 * URL and wraps the WebView in an AlertDialog.
 */
package com.welritor.erp.extend.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.welritor.erp.extend.web.CrashJsInterface;

/**
 * A dialog showing a web page (e.g. a local asset), with a title and optionally a button that
 * closes it; the page gets a JS interface that is told when the page has loaded.
 */
public class HtmlDialog extends DialogFragment {

    private static final String ARG_URL = "url";
    private static final String ARG_TITLE = "title";
    private static final String ARG_POSITIVE = "positive";

    /**
     * Set only by Builder.build. show(CrashJsInterface) relies on it, so dialogs meant for that
     * method must come from the Builder.
     */
    private FragmentManager fragmentManager;
    private CrashJsInterface jsInterface;

    public void show(CrashJsInterface jsInterface) {
        // Must be set before the fragment creates its dialog, because onCreateDialog reads it.
        this.jsInterface = jsInterface;
        show(fragmentManager, "HtmlDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        if (jsInterface != null) {
            jsInterface.withWebView(webView);
            // The JavaScript name is the interface's toString(), which is the name its own
            // injected script uses to call back.
            webView.addJavascriptInterface(jsInterface, jsInterface.toString());
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // Runs each time progress reports 100, which is the point at which the page is
                    // treated as loaded and the interface fills it in.
                    if (newProgress == 100) {
                        jsInterface.onJavascript();
                    }
                }
            });
        }
        // The arguments must hold a URL. The Builder adds one only when setUrl was called.
        webView.loadUrl(args.getString(ARG_URL));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setView(webView);
        if (args.getString(ARG_POSITIVE) != null) {
            // A null listener still closes the dialog on click, because AlertDialog buttons
            // dismiss by default.
            builder.setPositiveButton(args.getString(ARG_POSITIVE), null);
        }
        return builder.create();
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        private final Bundle args = new Bundle();
        private boolean showPositiveButton;
        /**
         * The button text used when setShowPositiveButton(true) is called without
         * setPositiveButtonText.
         */
        private String positiveButtonText = "确定";

        public Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setUrl(String url) {
            args.putString(ARG_URL, url);
            return this;
        }

        public Builder setTitle(String title) {
            args.putString(ARG_TITLE, title);
            return this;
        }

        public Builder setShowPositiveButton(boolean show) {
            showPositiveButton = show;
            return this;
        }

        public Builder setPositiveButtonText(String text) {
            positiveButtonText = text;
            return this;
        }

        public HtmlDialog build() {
            HtmlDialog dialog = new HtmlDialog();
            // The text is stored only when the flag is set. A text set on its own adds no button,
            // since the dialog keys the button on ARG_POSITIVE.
            if (showPositiveButton) {
                args.putString(ARG_POSITIVE, positiveButtonText);
            }
            dialog.setArguments(args);
            dialog.fragmentManager = fragmentManager;
            return dialog;
        }
    }
}
