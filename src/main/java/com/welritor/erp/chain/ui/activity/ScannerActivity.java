/*
 * Extends the library scanner screen with an input row, a camera menu item and a result line. The
 * typed text is handed to the base class through submitScanResult, and codes reach this screen in
 * onScanData2. Each accepted code replaces the shown text and the pending result. The screen
 * closes only when a caller started it for a result; otherwise it stays open, and the last code
 * wins.
 */
package com.welritor.erp.chain.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.cells.TextInfoPrivacyCell;
import com.welritor.erp.chain.R;
import com.welritor.erp.library.ui.components.InputInfoLayout;

/**
 * Takes one code from the bound scanner, the camera (menu item) or the keyboard, shows it and
 * returns it as SCAN_RESULT; a caller waiting for the result gets the screen closed.
 */
public class ScannerActivity extends com.welritor.erp.library.bluetooth.ui.ScannerActivity {

    private InputInfoLayout inputLayout;
    private TextInfoPrivacyCell resultCell;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarLayout.LinearLayoutContainer root = new ActionBarLayout.LinearLayoutContainer(this);
        root.setBackgroundColor(0xfff0f0f0);
        ActionBar actionBar = new ActionBar(this);
        root.addView(actionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        setContentView(root, actionBar);
        actionBar.setTitle("扫码");
        // Item id 0 is the camera item; the click handler opens the base class's QR scanner for
        // it.
        actionBar.createMenu().addItem(0, R.drawable.ic_camera_alt_white_24dp);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finish();
                } else if (id == 0) {
                    openQrScanner();
                }
            }
        });

        inputLayout = new InputInfoLayout(this);
        inputLayout.setBackgroundColor(Color.WHITE);
        inputLayout.scannerInputView.setHint("扫描或输入条码");
        root.addView(inputLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        // Registers the text field with the base class, which handles the input that goes into it.
        bindInputField(inputLayout.scannerInputView);
        inputLayout.searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text is passed on without trimming or checks; empty codes are dropped
                // later in onScanData2.
                submitScanResult(inputLayout.scannerInputView.getText().toString());
            }
        });

        resultCell = new TextInfoPrivacyCell(this);
        resultCell.setText("小提示:使用扫描枪扫描,或点击右上角的相机按钮扫描条码");
        root.addView(resultCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
    }

    @Override
    protected void onScanData2(String data) {
        // Null or empty data is ignored, so the hint or the previous result stays on screen.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        resultCell.setText("扫描结果:" + data);
        // Each call overwrites the result, so after codes "A" then "B" the caller receives "B".
        setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", data));
        // getCallingActivity is non-null only when the screen was started for a result, so only
        // then does a scan close it.
        if (getCallingActivity() != null) {
            finish();
        }
    }
}
