/*
 * Hosts a DataSelectInputFragment as a selection screen, using the "dataselect_name" extra in its
 * title and scan hint, and returns the user's choice to the caller. Scanned text is forwarded to
 * the fragment as a query. When the fragment reports a selection, each chosen Bundle goes into the
 * result Intent and the activity finishes with RESULT_OK. Fragment cancel, the back key and menu
 * id -1 all end through connectBluetooth, which finishes with RESULT_CANCELED.
 */
package com.welritor.erp.chain.ui.pos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.welritor.erp.chain.R;
import com.welritor.erp.library.ui.components.DataSelectDelegate;
import com.welritor.erp.library.ui.components.DataSelectInputFragment;
import com.welritor.erp.library.utils.MessageDialogs;

import java.util.List;

public class PosDataSelectActivity extends PosMultiScanActivity {

	protected DataSelectInputFragment dataFragment;
	private String dataSelectName;

	/**
	 * Each Bundle is stored under its index as the key; two items, for example, go under "0" and
	 * "1", so a caller can read them back in order. An empty list still yields RESULT_OK with no
	 * extras.
	 */
	private void returnSelected(List<Bundle> items) {
		Intent intent = new Intent();
		int size = items.size();
		for (int i = 0; i < size; i++) {
			intent.putExtra(String.valueOf(i), items.get(i));
		}
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private void connectBluetooth() {
		setResult(Activity.RESULT_CANCELED, null);
		finish();
	}

	@Override
	protected void onMenuItemClick(int id) {
		if (id == -1) {
			connectBluetooth();
		}
	}

	@Override
	protected void onScanData2(String entry) {
		// Empty scans are ignored and never reach the fragment.
		if (!TextUtils.isEmpty(entry)) {
			showMessage(entry);
		}
	}

	/**
	 * Queries that arrive before onCreate creates the fragment are dropped.
	 */
	protected void showMessage(String query) {
		if (dataFragment != null) {
			dataFragment.queryData(query);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_layout, R.id.action_bar);
		Bundle bundle = getIntent().getExtras();
		// The starting Intent must carry extras, because getExtras() is used here without a null
		// check.
		dataSelectName = bundle.getString("dataselect_name");
		getMyActionBar().setTitle(String.format("%s检索", dataSelectName));
		initMultiScan(true, R.drawable.ic_ab_search, String.format("%s检索条件", dataSelectName), false);

		dataFragment = new DataSelectInputFragment();
		// The same extras become the fragment's arguments, so the fragment sees dataselect_name
		// and whatever else the caller supplied.
		dataFragment.setArguments(getIntent().getExtras());
		dataFragment.enableInput(false);
		dataFragment.isOnlyOneDefaultSelect(true);
		dataFragment.setDataSelectDelegate(new DataSelectDelegate() {
			@Override
			public void onCancel(String msg) {
				if (!TextUtils.isEmpty(msg)) {
					MessageDialogs.showShortToast((Context) PosDataSelectActivity.this, (CharSequence) msg);
				}
				connectBluetooth();
			}

			@Override
			public boolean onSelected(List<Bundle> items) {
				returnSelected(items);
				return true;
			}
		});
		dataFragment.setCancelable(false);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.data_frame, dataFragment)
				.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handler = false;

		// Only the back key is intercepted, ending with a cancelled result instead of the default
		// back handling; all other keys go to the superclass.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				connectBluetooth();
				handler = true;
				break;
			}
		}
		if (!handler) {
			return super.onKeyDown(keyCode, event);
		} else {
			return true;
		}
	}

}
