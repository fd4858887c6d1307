/*
 * Shows a dialog listing paired Bluetooth devices and, when the user taps scan, devices found by
 * discovery, then reports the chosen name and address to a DeviceSelectListener. onCreateView
 * wires the views, and onActivityCreated builds a BluetoothDeviceAdapter wrapped in a
 * SectionWrapperAdapter before calling checkBluetoothAndLoad. That method loads at once if
 * Bluetooth is on; otherwise it waits for the answer to the enable prompt. loadDevices registers
 * discoveryReceiver and fills the paired section, startScan clears the found list and starts
 * discovery, and the receiver appends results and restores the button when discovery finishes.
 */
package com.welritor.erp.library.bluetooth;

import android.app.Dialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.welritor.erp.library.R;
import com.welritor.erp.library.ui.adapter.SectionWrapperAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BTListFragment extends DialogFragment {

	private Button scanButton;
	private ListView deviceList;
	private SectionWrapperAdapter groupAdapter;
	private BluetoothDeviceAdapter deviceAdapter;

	private DeviceSelectListener selectListener;

	/**
	 * Kept in step with the button's label and enabled state by setScanning.
	 */
	private boolean scanning = false;

	private final BluetoothAdapter bluetoothAdapter = BluetoothAdapter
			.getDefaultAdapter();

	/**
	 * Disables the button while discovery runs; only ACTION_DISCOVERY_FINISHED, through the
	 * receiver, re-enables it.
	 */
	private void setScanning(boolean scanning) {
		this.scanning = scanning;
		scanButton.setText(this.scanning ? R.string.scan_bt_ing
				: R.string.scan_bt);
		scanButton.setEnabled(!this.scanning);
	}

	/**
	 * Registered for two actions in loadDevices and unregistered once in onDestroy, which removes
	 * both registrations.
	 */
	private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// If it's already paired, skip it, because it's been listed
				// already
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					// Each broadcast appends one entry, and nothing checks it against entries
					// already added.
					deviceAdapter.addFoundDevice(new Pair<String, String>(
							device.getName(), device.getAddress()));
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				setScanning(false);
				// Adds a placeholder row if discovery found nothing, and restores the second
				// header.
				groupAdapter
						.setSections(deviceAdapter.getSectionsWithEmptyHint());
			}
		}
	};

	/**
	 * Runs only after Bluetooth is known or confirmed to be on, so the receiver is registered only
	 * on that path.
	 */
	private void loadDevices() {
		IntentFilter foundFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		getActivity().registerReceiver(discoveryReceiver, foundFilter);
		foundFilter = new IntentFilter(
				BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		getActivity().registerReceiver(discoveryReceiver, foundFilter);

		Set<BluetoothDevice> pairedDevices = bluetoothAdapter
				.getBondedDevices();

		List<Pair<String, String>> pairs = new ArrayList<>();
		// The scan button is made visible only when at least one paired device exists; otherwise
		// it keeps the visibility set by the layout.
		if (pairedDevices.size() > 0) {
			scanButton.setVisibility(View.VISIBLE);
			for (BluetoothDevice device : pairedDevices) {
				pairs.add(new Pair<String, String>(device.getName(), device
						.getAddress()));
			}
		}
		// setPairedDevices also drops any found devices and returns just the first header, at
		// position 0.
		groupAdapter.setSections(deviceAdapter.setPairedDevices(pairs));
	}

	private void startScan() {
		setScanning(true);
		// Cancels a discovery already in progress before starting a new one.
		if (bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
		}
		// Request discover from BluetoothAdapter
		bluetoothAdapter.startDiscovery();
		// Empties the found list and adds a second header after the paired rows; with 3 paired
		// devices the headers sit at inner positions 0 and 3.
		groupAdapter.setSections(deviceAdapter.getSectionsForScan());
	}

	public void checkBluetoothAndLoad() {
		// The Handler receives the clicked dialog button as msg.what: positive loads the list, and
		// any other button closes this dialog.
		boolean enabled = BluetoothUtils.ensureEnabled(getActivity(),
				bluetoothAdapter, new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						if (msg.what == Dialog.BUTTON_POSITIVE) {
							loadDevices();
						} else {
							dismiss();
						}
						return true;
					}
				}));
		if (enabled) {
			loadDevices();
		}
	}

	public void setDeviceSelectListener(DeviceSelectListener selectListener) {
		this.selectListener = selectListener;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String title = "选择蓝牙设备";
		getDialog().setTitle(title);
		deviceAdapter = new BluetoothDeviceAdapter(getActivity());
		groupAdapter = new SectionWrapperAdapter(getActivity(),
				R.layout.list_item_bt_group, R.id.bt_group, deviceAdapter);
		deviceList.setAdapter(groupAdapter);
		deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int listPosition, long l) {
				// Discovery is stopped on any tap, even one that selects nothing.
				bluetoothAdapter.cancelDiscovery();
				// Converts a list position, which counts header rows, into an index into
				// deviceAdapter.
				int position = groupAdapter.toInnerPosition(listPosition);
				Pair<String, String> pair = deviceAdapter.getPair(position);
				// The "nothing found" placeholder has an empty address, so tapping it neither
				// notifies the listener nor closes the dialog; with no listener set, no tap does.
				if (!TextUtils.isEmpty(pair.second)
						&& BTListFragment.this.selectListener != null) {
					selectListener
							.onDeviceSelected(pair.first, pair.second);
					dismiss();
				}
			}
		});
		// Called last because it needs the adapters built above and the views from onCreateView.
		checkBluetoothAndLoad();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_bt_list, container,
				false);
		// These views must exist before onActivityCreated, which sets the adapter and triggers
		// loading.
		deviceList = (ListView) rootView.findViewById(android.R.id.list);
		scanButton = (Button) rootView.findViewById(R.id.scan_bt);

		// 注册按钮点击监听事件
		scanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startScan();
			}
		});
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Make sure we're not doing discovery anymore
		if (bluetoothAdapter != null) {
			bluetoothAdapter.cancelDiscovery();
		}

		// Unregister broadcast listeners
		try {
			getActivity().unregisterReceiver(discoveryReceiver);
		} catch (IllegalArgumentException e) {
			// The receiver is only registered once Bluetooth was enabled
		}
	}

	/**
	 * Called with the name and a non-empty address of the tapped device, just before the dialog
	 * dismisses itself.
	 */
	public interface DeviceSelectListener {
		abstract void onDeviceSelected(String name, String address);
	}

}
