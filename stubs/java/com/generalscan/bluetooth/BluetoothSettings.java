// Stand-in for the generalscan bluetooth scanner SDK (not served): the scanner pick screen; the stand-in scanner needs no choice.
package com.generalscan.bluetooth;

import android.content.Context;

public class BluetoothSettings {
    public static void SetScaner(Context context) {
    }
}
