/*
 * A clickable preference that is not saved by the framework and opens a Bluetooth device list
 * dialog. The device the user picks has its name and address saved through BluetoothUtils, and the
 * title is then refreshed from the stored name. The Activity is kept because the dialog fragment
 * needs its fragment manager.
 */
package com.welritor.erp.library.bluetooth.preference;

import android.app.Activity;
import android.preference.Preference;
import android.util.AttributeSet;

import com.welritor.erp.library.bluetooth.BTListFragment;
import com.welritor.erp.library.bluetooth.BluetoothUtils;

public class BluetoothDevicesPreference extends Preference {

    /**
     * Held only so showDeviceList can reach getFragmentManager.
     */
    private Activity activity;

    public BluetoothDevicesPreference(Activity context) {
        this(context, null);
    }

    public BluetoothDevicesPreference(Activity context, AttributeSet attrs) {
        super(context, attrs);
        this.activity = context;
        setPersistent(false);
        setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showDeviceList();
                // Returning true marks the click as handled.
                return true;
            }
        });
    }

    private void saveDevice(String name, String address) {
        BluetoothUtils.saveDevice(getContext(), name, address);
    }

    private void showDeviceList() {
        BTListFragment f = new BTListFragment();
        f.setDeviceSelectListener(new BTListFragment.DeviceSelectListener() {
            @Override
            public void onDeviceSelected(String name, String address) {
                saveDevice(name, address);
                // The title is read back after saving, so it shows the stored name rather than the
                // name passed to the callback.
                updateTitle();
            }
        });
        f.show(activity.getFragmentManager(), "BTDEVICES");
    }

    /**
     * The constructor does not set a title, so callers use this to show the already saved device
     * when the screen is built.
     */
    public void updateTitle() {
        setTitle(BluetoothUtils.getDeviceName(getContext()));
    }
}
