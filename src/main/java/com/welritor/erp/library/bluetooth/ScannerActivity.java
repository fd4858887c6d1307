/*
 * Provides a base activity that sets the soft input mode to adjust nothing before the superclass
 * onCreate. setScanListener has an empty body here, and onDestroy passes null to it before the
 * superclass teardown.
 */
package com.welritor.erp.library.bluetooth;

import android.os.Bundle;
import android.view.WindowManager;

import com.welritor.erp.library.ui.BaseActivity;

abstract public class ScannerActivity extends BaseActivity {

	protected void setScanListener(ScanListener listener) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		setScanListener((ScanListener) null);
		super.onDestroy();
	}
}
