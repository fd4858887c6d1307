/*
 * Holds static Bluetooth helpers. They save and read the selected device's name and address in the
 * private preferences file "SelectBluetoothDevice". They also switch and query the default
 * adapter, and show the same enable prompt as BluetoothEnabler.
 */
package com.welritor.erp.library.bluetooth;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

public class BluetoothUtils {

    /**
     * Returns an empty string when no device has been saved.
     */
    public static final String getDeviceName(Context context) {
        String deviceName;

        SharedPreferences settings = context.getSharedPreferences("SelectBluetoothDevice", Context.MODE_PRIVATE);
        deviceName = settings.getString("SelectBluetoothDeviceBluetoothDeviceName", "");

        return deviceName;
    }

    public static final String getDeviceAddress(Context context) {
        String address;

        SharedPreferences settings = context.getSharedPreferences("SelectBluetoothDevice", Context.MODE_PRIVATE);
        address = settings.getString("SelectBluetoothDeviceBluetoothDevice", "");

        return address;
    }

    /**
     * commit writes synchronously, so getDeviceName and getDeviceAddress see the new values as
     * soon as it returns.
     */
    public static void saveDevice(Context context, String name, String address) {
        SharedPreferences.Editor settings = context.getSharedPreferences("SelectBluetoothDevice", Context.MODE_PRIVATE).edit();

        settings.putString("SelectBluetoothDeviceBluetoothDeviceName", name);
        settings.putString("SelectBluetoothDeviceBluetoothDevice", address);
        settings.commit();
    }

    /**
     * A null default adapter means the device has no Bluetooth, and then nothing happens; enable
     * and disable return before the state change finishes.
     */
    public static void setBluetoothEnabled(boolean enabled) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            if (enabled) {
                adapter.enable();
            } else {
                adapter.disable();
            }
        }
    }

    public static boolean isBluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Only STATE_ON counts, so an adapter that is still turning on reports false.
        return adapter != null && adapter.getState() == BluetoothAdapter.STATE_ON;
    }

    /**
     * bluetoothAdapter must be non-null. Returns true if it is enabled; otherwise it starts the
     * system request, shows a confirm dialog and returns false. The handler learns only which
     * button was pressed, DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE, and the adapter
     * state is not read again.
     */
    public static boolean ensureEnabled(Context context, BluetoothAdapter bluetoothAdapter, final Handler handler) {
        boolean ret = true;
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            context.startActivity(enableBtIntent);
            new AlertDialog.Builder(context)
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setTitle("蓝牙是否打开？")
                    .setPositiveButton("确认，蓝牙已打开",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Posts to the handler's thread, so the caller's callback runs
                                    // after this click returns.
                                    Message.obtain(handler, which)
                                            .sendToTarget();
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface
                                                            dialogInterface, int which) {
                                    Message.obtain(handler, which)
                                            .sendToTarget();
                                    dialogInterface.dismiss();
                                }
                            }).create().show();
            ret = false;
        }
        return ret;
    }

    public static boolean isBluetoothEnabled() {
        return isBluetoothOn();
    }

    /**
     * Both methods below only delegate.
     */
    public static boolean checkEnabled(Context context, BluetoothAdapter bluetoothAdapter, Handler handler) {
        return ensureEnabled(context, bluetoothAdapter, handler);
    }
}
