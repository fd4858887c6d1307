package com.welritor.erp.chain.web;

import android.webkit.WebViewClient;

/**
 * Base for the app's WebView clients: pages and their links load inside the app's WebView;
 * subclasses override only the callbacks they need.
 */
public class WebViewClientAdapter extends WebViewClient {
}
