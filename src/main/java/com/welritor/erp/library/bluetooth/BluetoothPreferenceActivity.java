/*
 * Hosts a preference screen for configuring a barcode scanner, built in code by a nested
 * PreferenceFragment. The screen has a scanner category holding a scanner-type preference, and a
 * help category. When the scanner type becomes "SPP", the fragment checks that Bluetooth is on and
 * adds a device-chooser preference; any other value leaves that preference removed. The title
 * comes from the "title" extra, with a fixed default.
 */
package com.welritor.erp.library.bluetooth;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.welritor.erp.library.R;
import com.welritor.erp.library.bluetooth.preference.BarcodeScannerTypePreference;
import com.welritor.erp.library.bluetooth.preference.BluetoothDevicesPreference;
import com.welritor.erp.library.ui.BaseActivity;

public class BluetoothPreferenceActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		Toolbar toolbar = initToolbar();
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			actionBar.setTitle(bundle.getString("title"));
		} else {
			actionBar.setTitle("条码扫描器配置");
		}
		toolbar.setNavigationIcon(R.drawable.ic_up);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// On recreation the FragmentManager restores the fragment itself, so adding it again would
		// stack a second copy.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, new BluetoothPreferenceFragment())
					.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		int itemId = item.getItemId();
		// Only the home item is handled; every other item returns false.
		if (android.R.id.home == itemId) {
			finish();
			ret = true;
		}
		return ret;
	}

	public static class BluetoothPreferenceFragment extends PreferenceFragment {
		/**
		 * Created in onCreate, before onActivityCreated builds the screen whose listener uses it.
		 */
		private BluetoothEnabler enabler;

		private PreferenceScreen createScreen() {
			PreferenceScreen root = getPreferenceManager()
					.createPreferenceScreen(getActivity());
			// The root is attached before the categories are added, so
			// findPreference("bluetooth_group") resolves against it.
			setPreferenceScreen(root);
			addScannerSettings(root);
			addHelpPreference(root);
			return root;
		}

		private void addScannerSettings(PreferenceScreen pref) {
			PreferenceCategory category = new PreferenceCategory(getActivity());
			// The key the type-change handler uses to find this category.
			category.setKey("bluetooth_group");
			category.setTitle("条码扫描器");
			pref.addPreference(category);

			BarcodeScannerTypePreference typePreference = new BarcodeScannerTypePreference(
					getActivity());
			typePreference
					.setOnScannerTypeChangedListener(new BarcodeScannerTypePreference.OnScannerTypeChangedListener() {
						@Override
						public void onScannerTypeChanged(String value) {
							BluetoothPreferenceFragment.this.onScannerTypeChanged(value);
						}
					});
			category.addPreference(typePreference);
		}

		/**
		 * Removes any existing device preference first, so switching to "SPP" twice still leaves
		 * only one.
		 */
		private void onScannerTypeChanged(String value) {
			PreferenceCategory category = (PreferenceCategory) findPreference("bluetooth_group");
			if (category != null) {
				BluetoothDevicesPreference devicesPreference = (BluetoothDevicesPreference) category
						.findPreference("bluetooth");
				if (devicesPreference != null) {
					category.removePreference(devicesPreference);
				}
			}
			// If Bluetooth is on, the preference is added at once; otherwise it is added only
			// after a positive answer, and a negative answer leaves it absent.
			if (TextUtils.equals(value, "SPP")) {
				boolean enabled = enabler
						.ensureEnabled(new Handler(new Handler.Callback() {
							@Override
							public boolean handleMessage(Message msg) {
								if (msg.what == Dialog.BUTTON_POSITIVE) {
									addBluetoothDevicesPreference();
								}
								return true;
							}
						}));
				if (enabled) {
					addBluetoothDevicesPreference();
				}
			}
		}

		private void addBluetoothDevicesPreference() {
			PreferenceCategory category = (PreferenceCategory) findPreference("bluetooth_group");
			if (category != null) {
				BluetoothDevicesPreference matchPreference = new BluetoothDevicesPreference(
						getActivity());
				// The key that onScannerTypeChanged searches for when removing it.
				matchPreference.setKey("bluetooth");
				matchPreference
						.setSummary("选择蓝牙扫描器,如果配对蓝牙设备需要输入PIN码，PIN码为 1234");
				category.addPreference(matchPreference);
				matchPreference.updateTitle();
			}
		}

		private void addHelpPreference(PreferenceScreen pref) {
			PreferenceCategory category = new PreferenceCategory(getActivity());
			category.setTitle("扫描器相关");
			pref.addPreference(category);

			Preference preference = new Preference(getActivity());
			preference.setTitle("蓝牙扫描器命令说明书");
			category.addPreference(preference);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			setPreferenceScreen(createScreen());
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			enabler = new BluetoothEnabler(getActivity());
		}
	}

}
