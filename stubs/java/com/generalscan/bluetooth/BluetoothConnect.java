// Stand-in for the generalscan bluetooth scanner SDK (not served): a link to the paired scanner; a test's own scan(String) call
// stands for a code read by the scanner while connected.
package com.generalscan.bluetooth;

import android.content.Context;

import com.generalscan.OnDataReceive;

public class BluetoothConnect {
    private static volatile boolean connected;
    private static volatile OnDataReceive receiver;

    public static void BindService(Context context) {
    }

    public static void SetOnDataReceive(OnDataReceive onDataReceive) {
        receiver = onDataReceive;
    }

    public static void Connect() {
        connected = true;
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void Stop(Context context) {
        connected = false;
    }

    public static void scan(String data) {
        if (connected && receiver != null) {
            receiver.DataReceive(data);
        }
    }
}
