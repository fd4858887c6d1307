/*
 * Base screen that builds its whole layout in code: an action bar with a thin progress bar laid
 * over its bottom edge, above a full-size WebView. JavaScript, DOM storage, file access, zoom and
 * script-opened windows are switched on for the web view. A WebChromeClient moves the progress bar
 * with page-load progress. When progress reaches 100, it hides the bar and calls the subclass hook
 * onLoadFinished. Subclasses reach the views through getWebView and getProgressBar.
 */
package com.welritor.erp.library.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.library.R;
import com.welritor.erp.library.ui.LibLightActionBarActivity;
import com.welritor.material.views.ProgressBarDeterminate;

public abstract class WebActivity extends LibLightActionBarActivity {

    private WebView webView;
    private ProgressBarDeterminate progressBar;

    protected abstract void onLoadFinished();

    protected WebView getWebView() {
        return webView;
    }

    protected ProgressBarDeterminate getProgressBar() {
        return progressBar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The container stacks its children vertically: first the frame holding the action bar and
        // progress bar, then the web view's parent frame.
        ActionBarLayout.LinearLayoutContainer container = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        FrameLayout frameLayout = new FrameLayout(this);
        container.addView(frameLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        frameLayout.addView(actionBar, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        progressBar = new ProgressBarDeterminate(this);
        progressBar.setBackgroundColor(getResources().getColor(R.color.theme_accent));
        progressBar.setMinimumHeight(AndroidUtilities.dp(2));
        progressBar.setMax(AndroidUtilities.dp(2));
        // A range of 0 to 100 matches the progress values WebChromeClient reports, so newProgress
        // can be passed to setProgress unchanged.
        progressBar.setMax(100);
        progressBar.setMin(0);

        // Because the progress bar shares a frame with the action bar and has Gravity.BOTTOM, it
        // sits over the action bar's lower edge rather than taking a row of its own.
        frameLayout.addView(progressBar, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM));


        // The action bar is passed alongside the container so the base activity knows which view
        // is the bar.
        setContentView(container, actionBar);
        actionBar.setBackgroundColor(Color.WHITE);
        actionBar.setBackButtonImage(R.drawable.ic_close_grey600_24dp);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button
                if (id == -1) {
                    // The back item closes the screen without setting a result.
                    finish();
                }
            }
        });
        FrameLayout webParent = new FrameLayout(this);
        container.addView(webParent, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        webView = new WebView(this);
        webParent.addView(webView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER));
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is fetched through getProgressBar rather than the field directly.
                ProgressBarDeterminate progressBarDeterminate = getProgressBar();
                progressBarDeterminate.setProgress(newProgress);

                // onLoadFinished runs every time progress reports 100, so each new page load calls
                // it again. If progress drops below 100 after a finished load, the else branch
                // makes the bar visible again. For example, a sequence of 40, 100, 10 ends with
                // the bar shown at 10.
                if (newProgress == 100) {
                    progressBarDeterminate.setVisibility(View.INVISIBLE);
                    onLoadFinished();
                } else if (progressBarDeterminate.getVisibility() == View.INVISIBLE) {
                    progressBarDeterminate.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });


    }
}
