/*
 * Shows an about page in a WebView, with a progress bar that follows page loading. The
 * WebChromeClient feeds load progress into the bar and hides the bar when loading reaches 100. The
 * home button closes the activity.
 */
package com.welritor.erp.chain.ui.phone;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.welritor.erp.chain.R;

public class AboutActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is set to split when the screen is narrow.
        getWindow().setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
        setContentView(R.layout.activity_phone_about);

        // getActionBar returns null when the theme has no action bar, so the title and up button
        // are set only when one exists.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setTitle("关于");
        }
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.phone_about_progress);
        webView = (WebView) findViewById(R.id.phone_about_webview);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // newProgress runs from 0 to 100. A value of 40 shows the bar at 40; only 100
                // hides it.
                progressBar.setVisibility((newProgress == 100) ? View.GONE : View.VISIBLE);
            }
        });
        webView.loadUrl("http://company.example:8075/upgrade/");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false for any item other than home lets other handlers process it.
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                ret = false;
                break;
        }
        return ret;
    }
}
