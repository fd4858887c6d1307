/*
 * A full-screen camera scanner decodes one QR code and returns it to the caller as the SCAN_RESULT
 * extra with RESULT_OK. onCreate builds an action bar over a camera preview with a border overlay,
 * then asks for camera permission and starts decoding only if it is granted. The first non-empty
 * decode stops the camera, beeps, sets the result and finishes. Back, the action bar's back item,
 * and a denied permission all close the screen without a scan result. The camera stops in onPause
 * and restarts in onResume, which also clears the scanned flag.
 */
package com.welritor.erp.library.scanner;

import android.Manifest;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.dlazaro66.qrcodereaderview.BorderOverlayView;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.welritor.android.rx.permissions.RxPermissions;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.LightActionBarActivity;
import com.welritor.extend.scanner.BeepManager;

import rx.functions.Action1;

public class QRScannerActivity extends LightActionBarActivity {
    private ActionBarLayout.LinearLayoutContainer container;
    private QRCodeReaderView readerView;
    private BorderOverlayView overlayView;
    private BeepManager beepManager;
    /**
     * Guards against reporting more than one result: the decoder keeps firing for as long as a
     * code stays in view.
     */
    private boolean scanned = false;

    private void startDecoding() {
        // The camera refocuses every 1500 ms while it looks for a code.
        readerView.setAutofocusInterval(1500L);
        readerView.setOnQRCodeReadListener(new QRCodeReaderView.OnQRCodeReadListener() {
            @Override
            public void onQRCodeRead(String s, PointF[] pointFs) {
                // Empty decodes are dropped, so they neither set scanned nor stop the camera.
                if (!TextUtils.isEmpty(s)) {
                    onCodeScanned(s);
                }
            }
        });
        readerView.setBackCamera();
        readerView.startCamera();
    }

    /**
     * Synchronized together with the scanned flag, so only the first of several quick decode
     * callbacks sets the result and finishes.
     */
    private synchronized void onCodeScanned(String code) {
        if (scanned) {
            return;
        }
        scanned = true;
        if (readerView != null) {
            readerView.stopCamera();
        }
        beepManager.playBeepSoundAndVibrate();
        Intent result = new Intent();
        result.putExtra("SCAN_RESULT", code);
        // Callers read the decoded text from the "SCAN_RESULT" extra of the returned intent.
        setResult(RESULT_OK, result);
        finish();
    }

    private void finishWithCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithCancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used as the title when the intent has no extras or no actionbar_title string.
        String actionBarTitle = "扫一扫";
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                actionBarTitle = extras.getString("actionbar_title", "扫一扫");
            }
        }
        beepManager = new BeepManager(this);
        container = new ActionBarLayout.LinearLayoutContainer(this);

        ActionBar actionBar = new ActionBar(this);
        container.addView(actionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is the item handled as back here, and it ends the screen with
                // RESULT_CANCELED.
                if (id == -1) {
                    finishWithCancel();
                }
            }
        });
        setContentView(container, actionBar);
        setActionBarTitle(actionBar, actionBarTitle);

        FrameLayout layout = new FrameLayout(this);
        container.addView(layout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        readerView = new QRCodeReaderView(this);
        layout.addView(readerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER));
        overlayView = new BorderOverlayView(this);
        layout.addView(overlayView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER));

        // If permission is denied, finish is called without setResult, so the caller gets
        // Android's default RESULT_CANCELED and no data.
        RxPermissions.getInstance(this)
                .request(Manifest.permission.CAMERA)
                .subscribe(new Action1<Boolean>() {
                               @Override
                               public void call(Boolean granted) {
                                   if (granted) {
                                       startDecoding();
                                   } else {
                                       Snackbar.make(container, "应用请求照相机权限被拒绝，无法使用此功能!", Snackbar.LENGTH_SHORT).show();
                                       finish();
                                   }
                               }
                           }
                );
    }

    @Override
    public void onPause() {
        super.onPause();
        if (readerView != null) {
            readerView.stopCamera();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        beepManager.updatePrefs();
        // Clearing the flag on each resume lets this screen accept a new code when it comes back
        // to the foreground.
        scanned = false;
        if (readerView != null) {
            readerView.startCamera();
        }
    }
}
