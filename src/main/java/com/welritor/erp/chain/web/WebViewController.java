/*
 * Wraps one WebView together with fixed settings, its clients and a record of the JavaScript
 * interfaces added to it. The nested Builder collects the WebView and clients into a
 * WebViewHolder, and build() passes that holder to the private constructor, which applies the
 * settings and binds the clients at once. addJsInterface records each interface name so that
 * destroy can remove them all before tearing down the WebView.
 */
package com.welritor.erp.chain.web;

import android.annotation.TargetApi;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

public class WebViewController {
    private WebViewHolder holder;
    /**
     * Names added through addJsInterface, kept without duplicates so destroy removes each one
     * once.
     */
    private List<String> jsInterfaceNames = new ArrayList<>();

    private WebViewController(WebViewHolder holder) {
        this.holder = holder;
        // Clients are bound at construction, so withChromeClient and withWebViewClient must be
        // called on the Builder before build; a client that was never set is bound as null.
        this.configureSettings();
        this.bindClients();
    }

    private void bindClients() {
        holder.getWebView().setWebViewClient(holder.getWebViewClient());
        holder.getWebView().setWebChromeClient(holder.getChromeClient());
    }

    @TargetApi(11)
    private void removeJsInterfaces() {
        // These three fixed names are removed each time addJsInterface runs.
        holder.getWebView().removeJavascriptInterface("searchBoxJavaBridge_");
        holder.getWebView().removeJavascriptInterface("accessibility");
        holder.getWebView().removeJavascriptInterface("accessibilityTraversal");
    }

    protected void configureSettings() {
        WebSettings settings = holder.getWebView().getSettings();
        // Pages run JavaScript and may use DOM storage and databases, zoom is off, and
        // LOAD_NO_CACHE with the app cache disabled makes each load come from the network.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAppCacheEnabled(false);
        settings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
    }

    public void addJsInterface(Object jsInterface, String interfaceName) {
        removeJsInterfaces();
        holder.getWebView().addJavascriptInterface(jsInterface, interfaceName);
        // Adding the same name again keeps a single entry in the list.
        if (!jsInterfaceNames.contains(interfaceName)) {
            jsInterfaceNames.add(interfaceName);
        }

    }

    public void loadUrl(String targetUrl) {
        holder.getWebView().loadUrl(targetUrl);
    }

    public void onPause() {
        holder.getWebView().onPause();
    }

    public void onResume() {
        holder.getWebView().onResume();
    }

    public void removeAllViews() {
        holder.getWebView().removeAllViews();
    }

    /**
     * Releases the WebView; the controller must not be used afterwards.
     */
    public void destroy() {
        WebView webView = holder.getWebView();
        // Recorded interfaces are removed first; loading is then stopped and child views removed
        // before destroy releases the WebView.
        for (String name : jsInterfaceNames) {
            webView.removeJavascriptInterface(name);
        }
        jsInterfaceNames.clear();
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
    }

    public static class Builder {
        private WebViewHolder holder;

        /**
         * The holder starts with only the WebView; its clients stay null until the with methods
         * set them.
         */
        public Builder(WebView webView) {
            this.holder = new WebViewHolder(webView);
        }

        public Builder withChromeClient(WebChromeClient chromeClient) {
            holder.setChromeClient(chromeClient);
            return this;
        }

        public Builder withWebViewClient(WebViewClient webViewClient) {
            holder.setWebViewClient(webViewClient);
            return this;
        }

        public WebViewController build() {
            return new WebViewController(holder);
        }
    }

    public static class WebViewHolder {
        private android.webkit.WebView webView;
        private android.webkit.WebViewClient webViewClient;
        private android.webkit.WebChromeClient chromeClient;

        public WebViewHolder(WebView webView) {
            this.setWebView(webView);
        }

        public android.webkit.WebChromeClient getChromeClient() {
            return this.chromeClient;
        }

        public void setChromeClient(WebChromeClient chromeClient) {
            this.chromeClient = chromeClient;
        }

        public void setWebView(WebView webView) {
            this.webView = webView;
        }

        public void setWebViewClient(WebViewClient webViewClient) {
            this.webViewClient = webViewClient;
        }

        public android.webkit.WebViewClient getWebViewClient() {
            return this.webViewClient;
        }

        public WebView getWebView() {
            return this.webView;
        }
    }
}
