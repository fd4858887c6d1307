/*
 * Thin static wrappers over android.util.Log that log every message at the chosen level under one
 * fixed tag, so callers pass only the text.
 */
package com.velrorio.cloudpos.util;

import android.util.Log;

public class Debug {

    public static void v(String msg) {
        Log.v("LklDeviceService", msg);
    }

    public static void d(String msg) {
        Log.d("LklDeviceService", msg);
    }

    public static void i(String msg) {
        Log.i("LklDeviceService", msg);
    }

    public static void w(String msg) {
        Log.w("LklDeviceService", msg);
    }

    public static void e(String msg) {
        Log.e("LklDeviceService", msg);
    }
}
