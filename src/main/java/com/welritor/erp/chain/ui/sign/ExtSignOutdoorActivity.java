/*
 * Builds the outdoor sign screen: a remark box, a location cell and an image cell, with two bottom
 * buttons that send a sign-in or a sign-out. A location fix is requested when the screen opens and
 * again whenever the location cell is tapped. SignMapActivity passes each result through the
 * listener to onLocationResult, which clears the locating flag and keeps the fix only when its
 * error code is 0. sign reads that shared state and refuses to send while locating or without a
 * fix; otherwise it posts the AddsignNew request and finishes with RESULT_OK on success. Back
 * navigation finishes with RESULT_CANCELED.
 */
package com.welritor.erp.chain.ui.sign;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.www.XConnectionManager;
import com.welritor.android.www.x.XDelegate;
import com.welritor.android.www.x.XProtocol;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.navigation.AppInfo;
import com.welritor.erp.chain.navigation.ImageUploader;
import com.welritor.erp.chain.ui.sign.cell.ImageSelectCell;
import com.welritor.erp.chain.ui.sign.cell.InputCell;
import com.welritor.erp.chain.ui.sign.cell.LocationCell;
import com.welritor.erp.chain.ui.sign.cell.ShadowDividingCell;
import com.welritor.erp.library.ui.cells.ToastCell;

import java.util.HashMap;

public class ExtSignOutdoorActivity extends SignMapActivity {

    /**
     * Free-text remark, capped at 50 characters in onCreate and sent as REMARK.
     */
    private InputCell remarkCell;

    /**
     * Shows locating progress and starts a new fix when tapped.
     */
    private LocationCell locationCell;
    private ImageSelectCell dividerCell;

    private ImageUploader resultHandler;

    /**
     * True from startLocating until the next location callback; sign refuses to send while it is
     * set.
     */
    private boolean locating = false;
    /**
     * Last successful fix, or null after a failed one; a failure overwrites an earlier good fix,
     * so signing waits for a new success.
     */
    private AMapLocation location;

    private boolean signed = false;
    private boolean exiting = false;

    private int retryCount = 0;

    /**
     * Keeps the flag and the cell's progress indicator in step, so locating should only change
     * through here.
     */
    private void setLocating(boolean locating) {
        this.locating = locating;
        locationCell.setLocationProgress(this.locating);
    }

    private void refreshLocation() {

    }

    /**
     * Both listener callbacks end here, so success and failure alike stop the progress indicator.
     * Only a non-null result with error code 0 is kept; a result with error code 4, for example,
     * leaves location null.
     */
    private void onLocationResult(AMapLocation aMapLocation) {
        setLocating(false);
        location = aMapLocation != null && aMapLocation.getErrorCode() == 0 ? aMapLocation : null;
    }

    /**
     * The flag is set before the listener is registered, so it is already true when any callback
     * from the restarted request clears it. Both the located and the failed callback route to
     * onLocationResult.
     */
    private void startLocating() {
        setLocating(true);
        setListener(new LocationListener() {

            @Override
            public void onLocation(AMapLocation aMapLocation) {
                onLocationResult(aMapLocation);
            }

            @Override
            public void onLocationUpdate(AMapLocation aMapLocation) {
                onLocationResult(aMapLocation);
            }
        });

    }

    /**
     * isReturn is 0 for sign-in and 1 for sign-out; it picks the TYPE value and the word used in
     * the failure message.
     */
    private void sign(final int isReturn) {
        // Blocks while a fix is pending or after the last attempt failed, so the coordinates below
        // always come from a successful fix.
        if (locating || location == null) {
            ToastCell.show(this, "未能获取定位信息,请稍后重试!");
            return;
        }
        // The AddsignNew payload of ExtSignActivity, with TYPE 2 (外勤签到) or 3 (外勤签退) and the remark.
        HashMap<String, Object> params = new HashMap<>();
        params.put("TYPE", String.valueOf(2 + isReturn));
        params.put("DEVICETYPE", "android");
        params.put("DEVICEID", DeviceIdHelper.getDeviceId());
        // Latitude, longitude and accuracy go in as the fix's numeric values, unlike TYPE, which
        // is sent as a string.
        params.put("LAT", location.getLatitude());
        params.put("LONG", location.getLongitude());
        params.put("ACCURACY", location.getAccuracy());
        params.put("ATTACH", "");
        params.put("ADDRESS", location.getAddress());
        params.put("REMARK", remarkCell.getValue());
        params.put("LOG", AppInfo.getAppInfoJson());
        // Sent to the handle/AddsignNew endpoint on the sign server path, carrying the current
        // facade token.
        XProtocol xProtocol = new XProtocol(SignHelper.getSignServerPath(), "handle", "AddsignNew", params)
                .withToken(AppFacadeToken.getInstance().getToken());
        XConnectionManager.getInstance().sendXRequest(requestGuid, xProtocol, new XDelegate() {
            @Override
            public void run(JsonNode data, Exception error) {
                // Success needs no transport error and a CODE field in the reply; RESULT_OK tells
                // the caller that the sign went through.
                if (error == null && data.has("CODE")) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // The message names sign-in or sign-out from isReturn. It uses the exception
                    // text, else the reply's ERROR field, else a fixed unknown-reason text when
                    // ERROR is absent; the screen stays open for another try.
                    ToastCell.show(ExtSignOutdoorActivity.this, String.format("%s失败,原因:%s", isReturn == 0 ? "签到" : "签退",
                            error != null ? error.getMessage() : data.path("ERROR").asText("原因未知")));
                }
            }
        });
    }

    /**
     * Used by the back press and by the action bar back item, so every exit other than a
     * successful sign reports RESULT_CANCELED.
     */
    private void finishWithCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultHandler != null) {
            resultHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        finishWithCancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ADJUST_NOTHING stops the window from resizing when the keyboard opens for the remark, so
        // the bottom button bar is not pushed up.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        super.onCreate(savedInstanceState);

        ActionBarLayout.LinearLayoutContainer container = new ActionBarLayout.LinearLayoutContainer(this);

        ActionBar actionBar = new ActionBar(this);
        container.addView(actionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        setContentView(container, actionBar);

        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle("外勤签到");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is handled as the action bar back item and cancels the same way onBackPressed
                // does.
                if (id == -1) {
                    finishWithCancel();
                }
            }
        });

        // The frame stacks the scrolling form and the bottom button bar in one area.
        FrameLayout rootLayout = new FrameLayout(this);
        container.addView(rootLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        ScrollView scrollView = new ScrollView(this);
        // The 64 bottom value keeps the scroll content clear of the 56-high bar that is added
        // later at Gravity.BOTTOM.
        rootLayout.addView(scrollView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 0.0f, 0.0f, 0.0f, 64.0f));

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(content, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        remarkCell = new InputCell(this);
        remarkCell.setMultiline(true);
        remarkCell.setData("备注信息", "", true);
        // The hint's 50 and the 50 passed to setMaxInputChar must change together.
        remarkCell.setHint(String.format("点击输入备注信息（最多%d个字）", 50));
        remarkCell.setMaxInputChar(50);
        content.addView(remarkCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        ShadowDividingCell shadowCell = new ShadowDividingCell(this);
        content.addView(shadowCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        locationCell = new LocationCell(this);
        locationCell.setClickable(true);
        // Tapping asks for a fresh fix, which replaces the stored one once the result arrives.
        locationCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLocating();
            }
        });
        content.addView(locationCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        shadowCell = new ShadowDividingCell(this);
        content.addView(shadowCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        dividerCell = new ImageSelectCell(this);
        content.addView(dividerCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        LinearLayout floatBar = new LinearLayout(this);
        floatBar.setOrientation(LinearLayout.HORIZONTAL);
        floatBar.setGravity(Gravity.CENTER_VERTICAL);
        floatBar.setBackgroundColor(Color.WHITE);
        rootLayout.addView(floatBar, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 56, Gravity.BOTTOM));

        TextView linkManOut = new TextView(this);
        linkManOut.setClickable(true);
        linkManOut.setBackgroundResource(R.drawable.btn_primary);
        linkManOut.setTextColor(Color.WHITE);
        linkManOut.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        linkManOut.setLines(1);
        linkManOut.setMaxLines(1);
        linkManOut.setSingleLine(true);
        linkManOut.setEllipsize(TextUtils.TruncateAt.END);
        linkManOut.setGravity(Gravity.CENTER);
        linkManOut.setText("签到");
        // Zero width with weight 1.0 on both buttons splits the bar evenly; margins of 16 and 8
        // give 16 at the outer edges and 8+8 between the buttons.
        floatBar.addView(linkManOut, LayoutHelper.createLinear(0, 40, 1.0f, 16, 0, 8, 0));

        // Sends a sign-in (isReturn 0).
        linkManOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sign(0);
            }
        });

        TextView signIn = new TextView(this);
        signIn.setClickable(true);
        signIn.setBackgroundResource(R.drawable.btn_primary);
        signIn.setTextColor(Color.WHITE);
        signIn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        signIn.setLines(1);
        signIn.setMaxLines(1);
        signIn.setSingleLine(true);
        signIn.setEllipsize(TextUtils.TruncateAt.END);
        signIn.setGravity(Gravity.CENTER);
        signIn.setText("签退");
        floatBar.addView(signIn, LayoutHelper.createLinear(0, 40, 1.0f, 8, 0, 16, 0));
        // Sends a sign-out (isReturn 1).
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sign(1);
            }
        });

        refreshLocation();
        // A fix is requested as soon as the screen opens, so one is usually ready by the time a
        // button is pressed.
        startLocating();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (resultHandler != null) {
            resultHandler.photoPath = savedInstanceState.getString("path");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (resultHandler != null && resultHandler.photoPath != null) {
            outState.putString("path", resultHandler.photoPath);
        }
    }
}
