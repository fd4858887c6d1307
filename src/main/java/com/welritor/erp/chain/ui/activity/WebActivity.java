/*
 * Shows one web page in a WebView under a custom action bar, with a thin progress bar on top and
 * an optional WeChat share sheet. onCreate reads the target URL, title and share data from the
 * launching Intent, then builds the views and the WebViewController. The chrome client and the JS
 * bridge get the main-thread handler, and that handler updates progress and title. Subclasses can
 * hook into closeActivity, onExtraMenuItemClick, shareContent and onPageLoaded. Lifecycle calls go
 * to the controller and to Analytics, tagged with webType.
 */
package com.welritor.erp.chain.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.ActionBar.ActionBarMenu;
import com.welritor.android.ui.ActionBar.BottomSheet;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.navigation.Analytics;
import com.welritor.erp.chain.web.JsBridge;
import com.welritor.erp.chain.web.ProgressWebChromeClient;
import com.welritor.erp.chain.web.WebShareIntentBuilder;
import com.welritor.erp.chain.web.WebViewClientAdapter;
import com.welritor.erp.chain.web.WebViewController;
import com.welritor.erp.library.image.ImageLoader2;
import com.welritor.erp.library.ui.LibDarkActionBarActivity;
import com.welritor.erp.library.ui.cells.ToastCell;
import com.welritor.material.views.ProgressBarDeterminate;
import com.welritor.wx.api.ImageUtils;
import com.welritor.wx.api.WeChatShare;
import com.welritor.wx.api.WxUtils;

public class WebActivity extends LibDarkActionBarActivity {

    protected ActionBarMenu actionMenu;
    private WebView webView;
    private ProgressBarDeterminate progressBar;
    private WebViewController webHelper;
    private String targetUrl;
    private String title;
    /**
     * True when no title extra was passed, and only then do titles sent to the handler replace the
     * action bar title.
     */
    private boolean autoTitle = true;
    /**
     * Set when the Intent carries a "share" bundle, and decides whether the share menu item with
     * id 0 is added.
     */
    private boolean shareEnabled = false;
    private boolean shareable;
    private Dialog shareDialog;
    /**
     * Read for url, title, desc and an optional key_thumb_url once a share target is picked. When
     * it is null, the sheet just closes and nothing is shared.
     */
    private Bundle shareBundle;
    /**
     * Tag passed to Analytics on pause and resume. It is "WEB" unless the key_web_type extra
     * overrides it.
     */
    private String webType = "WEB";

    /**
     * Bound to the main looper, so messages from web callbacks update views on the UI thread. what
     * 0 carries progress in arg1, and what 1 carries a title in obj.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // loading progress
                    int value = msg.arg1;
                    progressBar.setProgress(value);
                    // Reaching 100 hides the bar, while any lower value, such as 40, shows it
                    // again, so a new load brings the bar back.
                    if (value >= 100) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
                break;
                case 1: {
                    // page title
                    if (autoTitle) {
                        // A null title object becomes an empty title rather than the text "null".
                        title = msg.obj == null ? "" : msg.obj.toString();
                        setActionBarTitle(getMyActionBar(), title);
                    }
                }
                break;
                default: {
                    //do nothing
                }
                break;
            }
        }
    };
    private void showShareDialog() {
        // Item order matters, because index 0, 1 and 2 go straight to the type argument of
        // shareContent as session, timeline and favorite.
        shareDialog = new BottomSheet.Builder(this).setTitle("分享")
                .setItems(new CharSequence[]{"发送朋友", "分享朋友圈", "收藏"},
                        new int[]{R.drawable.icon_wx_logo, R.drawable.icon_wx_moments, R.drawable.icon_wx_collect},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, final int which) {
                                dialogInterface.dismiss();
                                if (WxUtils.isAvailable()) {
                                    if (shareBundle != null) {
                                        final String url = shareBundle.getString("url");
                                        final String title = shareBundle.getString("title");
                                        final String desc = shareBundle.getString("desc");
                                        // Without a thumbnail URL, an empty string is passed to
                                        // the extension lookup and to the thumbnail loader.
                                        final String pic = shareBundle.containsKey("key_thumb_url") ? shareBundle.getString("key_thumb_url") : "";
                                        final String ext = ImageUtils.getFileExtension(pic);
                                        // The progress indicator is hidden only in onLoaded, after
                                        // the thumbnail arrives.
                                        needShowProgress("分享中...");
                                        WebShareIntentBuilder.loadThumbnail(WebActivity.this, pic, new ImageLoader2.BitmapCallback() {
                                            @Override
                                            public void onLoaded(Bitmap bitmap) {
                                                needHideProgress();
                                                byte[] thumb;
                                                try {
                                                    thumb = ImageUtils.compressThumb(bitmap, ext);
                                                } catch (Exception e) {
                                                    // If compressing the bitmap fails, a thumbnail built
                                                    // by WebShareIntentBuilder is used instead, so the
                                                    // share still goes ahead.
                                                    thumb = WebShareIntentBuilder.createThumbnailBytes(WebActivity.this);
                                                }
                                                shareContent(which, url, title, desc, thumb);
                                            }
                                        });
                                    }
                                } else {
                                    ToastCell.show(WebActivity.this, "未安装微信");
                                }
                            }
                        }).create();
        shareDialog.show();
    }

    protected void closeActivity() {
        finish();
    }

    protected void onExtraMenuItemClick(int menuId) {

    }

    /**
     * Type values outside 0 to 2 do nothing here. Subclasses may override this to share elsewhere.
     */
    protected void shareContent(int type, String url, String title, String desc, byte[] thumb) {
        if (type == 0) {
            WeChatShare.getInstance(this).shareToSession(url, title, desc, thumb);
        } else if (type == 1) {
            WeChatShare.getInstance(this).shareToTimeline(url, title, desc, thumb);
        } else if (type == 2) {
            WeChatShare.getInstance(this).shareToFavorite(url, title, desc, thumb);
        }
    }

    /**
     * Called from onPageFinished only when the finished URL exactly equals targetUrl.
     */
    protected void onPageLoaded() {

    }

    @Override
    public void onBackPressed() {
        // Steps back through the page history first and closes the activity only when there is
        // none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("title");
            targetUrl = intent.getStringExtra("target_url");
            shareable = intent.getBooleanExtra("web_shareable", false);
        }
        // A missing Intent also leaves targetUrl empty, so the activity closes here, and from this
        // point on intent is non-null.
        if (TextUtils.isEmpty(targetUrl)) {
            finish();
            return;
        }

        if (intent.hasExtra("share")) {
            shareEnabled = true;
            shareBundle = intent.getBundleExtra("share");
        } else {
            shareEnabled = false;
        }
        autoTitle = TextUtils.isEmpty(title);
        if (intent.hasExtra("key_web_type")) {
            webType = intent.getStringExtra("key_web_type");
        }

        ActionBarLayout.LinearLayoutContainer layoutContainer = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        layoutContainer.addView(actionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        setContentView(layoutContainer, actionBar);

        //setup ActionBar
        actionBar.setAllowOverlayTitle(true);
        setActionBarColor(actionBar, 0xFF555555);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int itemId) {
                // -1 closes the activity and 0 is the share item added below. Any other id goes to
                // onExtraMenuItemClick, for items a subclass adds to actionMenu.
                if (itemId == -1) {
                    closeActivity();
                } else if (itemId == 0) {
                    showShareDialog();
                } else {
                    onExtraMenuItemClick(itemId);
                }
            }
        });

        actionMenu = actionBar.createMenu();
        if (shareEnabled) {
            actionMenu.addItem(0, R.drawable.ic_share_white_24dp);
        }
        // With autoTitle set, the bar starts blank until the page reports its title.
        setActionBarTitle(actionBar, autoTitle ? "" : title);

        FrameLayout frameLayout = new FrameLayout(this);
        layoutContainer.addView(frameLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        webView = new WebView(this);
        frameLayout.addView(webView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        //web loading indicator
        progressBar = new ProgressBarDeterminate(this);
        progressBar.setBackgroundColor(getResources().getColor(R.color.theme_primary));
        progressBar.setMin(0);
        progressBar.setMax(100);
        // Added after the WebView, so the frame draws the bar over the page, 3 high and pinned to
        // the top.
        frameLayout.addView(progressBar, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 3, Gravity.TOP));
        progressBar.setVisibility(View.GONE);

        //config webView
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        // Pages always load fresh from the network, and onDestroy also clears the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webHelper = new WebViewController.Builder(webView)
                .withWebViewClient(new WebViewClientAdapter() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // A redirect or later navigation that ends on a different URL does not
                        // call onPageLoaded.
                        if (TextUtils.equals(url, targetUrl)) {
                            onPageLoaded();
                        }
                    }
                })
                .withChromeClient(new ProgressWebChromeClient(handler))
                .build();
        webHelper.addJsInterface(new JsBridge(handler), JsBridge.JS_INTERFACE_NAME);
        // Loads an empty HTML document before the target URL is requested.
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        webHelper.loadUrl(targetUrl);
    }

    @Override
    protected void onDestroy() {
        // These null checks are needed because onCreate can finish and return before the views and
        // controller are created.
        if (webView != null) {
            webView.clearCache(true);
        }
        if (webHelper != null) {
            webHelper.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        webHelper.onPause();
        // Closing the share sheet here keeps it from staying open while the activity is in the
        // background.
        if ((shareDialog != null) && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
        super.onPause();
        Analytics.onPause(this, webType);
    }

    @Override
    public void onResume() {
        webHelper.onResume();
        super.onResume();
        Analytics.onResume(this, webType);
    }
}
