/*
 * Data-select screen that treats each non-empty scan, and any non-empty "dataselect_inputinfo"
 * extra, as a message for showMessage.
 */
package com.welritor.erp.chain.ui.pos;

import android.os.Bundle;
import android.text.TextUtils;

public class PosCustomerVIPDataSelectActivity extends PosDataSelectActivity {
    @Override
    protected void onScanData2(String data) {
        if (!TextUtils.isEmpty(data)) {
            showMessage(data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the fragment's automatic query when the fragment exists, then runs the passed
        // input text once.
        if (dataFragment != null) {
            dataFragment.enableAutoTryQuery(false);
        }
        Bundle bundle = getIntent().getExtras();
        String inputInfo = bundle.getString("dataselect_inputinfo", "");
        if (!TextUtils.isEmpty(inputInfo)) {
            showMessage(inputInfo);
        }
    }

}
