/*
 * A dialog lets the user pick a Bluetooth device, then reports its name and address to a
 * DeviceSelectListener and closes. Once the activity exists, it builds a sectioned list and makes
 * sure Bluetooth is on. It then registers for discovery broadcasts and lists the bonded devices.
 * The scan button starts discovery: unbonded devices are added as they are found, and the list and
 * button reset when discovery ends. BluetoothDeviceAdapter holds the device data and returns new
 * section layouts, which the SectionWrapperAdapter shows around it. onDestroy stops discovery and
 * unregisters the receiver if it was registered.
 */
package com.welritor.erp.library.scanner;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.welritor.erp.library.R;
import com.welritor.erp.library.bluetooth.BluetoothDeviceAdapter;
import com.welritor.erp.library.bluetooth.BluetoothUtils;
import com.welritor.erp.library.ui.adapter.SectionWrapperAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BluetoothDeviceChooseFragment extends DialogFragment {
    private DeviceSelectListener listener;
    private ListView listView;
    /**
     * Wraps deviceList, adding section header rows, so list positions must go through
     * toInnerPosition before indexing devices.
     */
    private SectionWrapperAdapter adapter;
    private BluetoothDeviceAdapter deviceList;

    private Button scanButton;
    private boolean scanning = false;
    /**
     * Set once loadDevices registers the receiver, so onDestroy unregisters only when a
     * registration exists.
     */
    private boolean receiverRegistered = false;

    /**
     * The button is disabled while scanning, so a second discovery cannot be started from it; the
     * ACTION_DISCOVERY_FINISHED broadcast turns it back on.
     */
    private void setScanning(boolean scan) {
        scanning = scan;
        scanButton.setText(scanning ? R.string.scan_bt_ing : R.string.scan_bt);
        scanButton.setEnabled(!scanning);
    }

    /**
     * getDefaultAdapter returns null when the device has no Bluetooth hardware; onDestroy checks
     * for null before using it.
     */
    private final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    // Receives found devices and the end of discovery.
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // Bonded devices are already listed by loadDevices, so only unbonded finds are
                // added here, which keeps a paired device from showing twice.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {//满足条件的为未配对的
                    deviceList.addFoundDevice(new Pair<>(device.getName(), device.getAddress()));
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                setScanning(false);
                // stopScanning returns the section layout for the finished state, and the wrapper
                // adopts it so headers stay in line with the device rows.
                adapter.setSections(deviceList.stopScanning());
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The same receiver object is registered twice, once for each action, and both registrations
     * share the receiverRegistered flag.
     */
    private void loadDevices() {
        IntentFilter foundFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // Register the BroadcastReceiver
        getActivity().registerReceiver(receiver, foundFilter);
        IntentFilter finishFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Register the BroadcastReceiver
        getActivity().registerReceiver(receiver, finishFilter);
        receiverRegistered = true;
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        List<Pair<String, String>> devices = new ArrayList<>();
        // If there are paired devices
        if (pairedDevices.size() > 0) {
            scanButton.setVisibility(View.VISIBLE);
            // Loop through paired devices
            for (BluetoothDevice device : pairedDevices) {
                // Add the name and address of each paired device
                devices.add(new Pair<String, String>(device.getName(), device.getAddress()));
            }
        }
        // Runs even when the bonded list is empty, so the sections are always rebuilt from the
        // current bonded set.
        adapter.setSections(deviceList.setBondedDevices(devices));
    }

    private void startScan() {
        setScanning(true);
        // Cancelling a discovery that is already running before starting a new one gives a single
        // fresh discovery pass.
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        bluetoothAdapter.startDiscovery();

        // The wrapper is given the scanning-state sections right away, without waiting for the
        // first ACTION_FOUND.
        adapter.setSections(deviceList.startScanning());
    }

    public void enableBluetooth() {
        // When checkEnabled returns true, devices load at once; otherwise the Handler callback
        // later loads them on RESULT_OK, or closes the dialog for any other result.
        boolean ready = BluetoothUtils.checkEnabled(getActivity(), bluetoothAdapter, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == Activity.RESULT_OK) {
                    loadDevices();
                } else {
                    dismiss();
                }
                return true;
            }
        }));
        if (ready) {
            loadDevices();
        }
    }

    public void setDeviceSelectListener(DeviceSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Needs listView and scanButton from onCreateView, which the fragment lifecycle runs before
     * this method.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setTitle("选择蓝牙设备");

        deviceList = new BluetoothDeviceAdapter(getActivity());
        adapter = new SectionWrapperAdapter(getActivity(), R.layout.list_item_bt_group, R.id.bt_group, deviceList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Discovery is cancelled on any tap, even one on a row that is then ignored.
                bluetoothAdapter.cancelDiscovery();
                int innerPos = adapter.toInnerPosition(position);
                Pair<String, String> value = deviceList.getDevice(innerPos);
                // Rows with an empty address are ignored and the dialog stays open; with no
                // listener set, a tap does nothing.
                if (!TextUtils.isEmpty(value.second) && listener != null) {
                    listener.onDeviceSelected(value.first, value.second);
                    dismiss();
                }
            }
        });

        enableBluetooth();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bt_list, container, false);
        listView = (ListView) view.findViewById(android.R.id.list);

        scanButton = (Button) view.findViewById(R.id.scan_bt);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan();
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Make sure we're not doing discovery anymore
        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
        }

        // Unregister broadcast listeners
        if (receiverRegistered) {
            // unregisterReceiver removes every filter registered for this receiver, so a single
            // call undoes both registrations from loadDevices.
            getActivity().unregisterReceiver(receiver);
            receiverRegistered = false;
        }
    }

    public interface DeviceSelectListener {
        void onDeviceSelected(String name, String address);
    }
}
