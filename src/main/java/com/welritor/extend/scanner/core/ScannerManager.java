/*
 * Keeps the chosen scanner type in shared preferences and relays codes from two sources to
 * ScannerNotification.receiverScanData. Bluetooth SPP codes arrive through bluetoothReceiver once
 * bindScannerService has run for type SPP, and are only posted between openBluetooth and
 * closeBluetooth. Terminal codes arrive as ACTION_OBM_SCAN broadcasts while the receiver from
 * openOBMScannerReceive is registered. Both paths pass through postScanData, which removes control
 * characters and drops empty codes. The bind/unbind and open/close pairs are guarded so repeated
 * calls do nothing.
 */
package com.welritor.extend.scanner.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.generalscan.OnDataReceive;
import com.generalscan.bluetooth.BluetoothConnect;
import com.welritor.android.log.FileLog;

/**
 * The scanner hub: keeps the chosen scanner type (CAMERA, SPP, OBM, OBM_SYSTEM, OBM_7S) and posts
 * every code read by the bluetooth SPP scanner (while opened) or by the terminal's scan broadcast
 * (OBM, while its receiver is open) as ScannerNotification.receiverScanData.
 */
public class ScannerManager {

    private static final String PREFS = "scanner";
    private static final String KEY_TYPE = "SCANNER_TYPE";
    public static final String ACTION_OBM_SCAN = "android.intent.action.SCANRESULT";
    public static final String EXTRA_OBM_SCAN = "value";

    /**
     * volatile so the double-checked creation in getInstance publishes a fully built instance.
     */
    private static volatile ScannerManager instance;

    /**
     * Guards against binding twice and against unbinding when nothing is bound; it is only touched
     * in synchronized methods.
     */
    private boolean serviceBound;
    /**
     * volatile because the flag is set by the caller's thread but read in the data callback.
     */
    private volatile boolean bluetoothOpened;
    private BroadcastReceiver obmReceiver;

    /**
     * Kept as a field so the same listener object is registered on bind and replaced by null on
     * unbind.
     */
    private final OnDataReceive bluetoothReceiver = new OnDataReceive() {
        @Override
        public void DataReceive(String data) {
            if (bluetoothOpened) {
                postScanData(data);
            }
        }
    };

    public static ScannerManager getInstance() {
        if (instance == null) {
            synchronized (ScannerManager.class) {
                if (instance == null) {
                    instance = new ScannerManager();
                }
            }
        }
        return instance;
    }

    public static String getScannerType(Context context) {
        // A device without a saved choice reports "CAMERA".
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TYPE, "CAMERA");
    }

    public static void setScannerType(Context context, String type) {
        // apply writes asynchronously but updates the in-memory value at once, so getScannerType
        // sees the new type right away.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_TYPE, type).apply();
    }

    /**
     * Input that is only control characters or blanks, such as "\r\n", cleans to "" and posts
     * nothing.
     */
    private static void postScanData(String data) {
        String code = ScannerHelper.clearOtherChat(data);
        if (!TextUtils.isEmpty(code)) {
            ScannerNotification.getInstance().postNotificationName(ScannerNotification.receiverScanData, code);
        }
    }

    /**
     * Binds the bluetooth scanner's service when the type is SPP.
     */
    public synchronized void bindScannerService(Context context) {
        // Binding happens only when the saved type is SPP and only once until unbind; changing the
        // type later does not unbind on its own.
        if (!serviceBound && TextUtils.equals("SPP", getScannerType(context))) {
            BluetoothConnect.BindService(context);
            BluetoothConnect.SetOnDataReceive(bluetoothReceiver);
            serviceBound = true;
        }
    }

    public synchronized void unBindScannerService(Context context) {
        if (serviceBound) {
            // Stop is called only for a live connection; the listener is cleared in every case.
            if (BluetoothConnect.isConnected()) {
                BluetoothConnect.Stop(context);
            }
            BluetoothConnect.SetOnDataReceive(null);
            serviceBound = false;
        }
    }

    /**
     * This flag only gates posting: codes received while it is false are dropped, not queued.
     */
    public void openBluetooth() {
        bluetoothOpened = true;
    }

    public void closeBluetooth() {
        bluetoothOpened = false;
    }

    public synchronized void openOBMScannerReceive(Context context) {
        if (obmReceiver == null) {
            // The receiver is created lazily, and the null check makes a second open a no-op.
            obmReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A broadcast without the "value" extra gives null, which clearOtherChat
                    // passes through and postScanData drops.
                    postScanData(intent.getStringExtra(EXTRA_OBM_SCAN));
                }
            };
            // Registration uses the application context, so it outlives the calling activity and
            // must be undone through closeOBMScannerReceive.
            context.getApplicationContext().registerReceiver(obmReceiver, new IntentFilter(ACTION_OBM_SCAN));
        }
    }

    public synchronized void closeOBMScannerReceive(Context context) {
        if (obmReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(obmReceiver);
            } catch (IllegalArgumentException e) {
                FileLog.e("ScannerManager", e);
            }
            // Resetting to null lets a later open register a fresh receiver.
            obmReceiver = null;
        }
    }
}
