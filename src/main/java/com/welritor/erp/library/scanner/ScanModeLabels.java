/*
 * Maps the stored scan mode codes to display labels; modeNames and modeHints are parallel arrays
 * that share one index per mode.
 */
package com.welritor.erp.library.scanner;

import android.text.TextUtils;

public class ScanModeLabels {
    public static final String[] modeNames = {
            "摄像头扫描(默认)",
            "蓝牙SPP扫描模式(蓝牙默认)",
            "雨人条码一体机",
            "雨人条码一体机(系统扫描服务)",
            "欧巴马7S打印扫描一体机"
    };
    public static final String[] modeHints = {
            "使用手机摄像头扫描,识别速度略慢",
            "雨人外置蓝牙扫描设备选择此项",
            "需要 系统设置->显示->系统扫描 点击去除选中",
            "需要 系统设置->显示->系统扫描 点击选中",
            "启用扫描功能需要选择此项"
    };

    /**
     * Example: "OBM_SYSTEM" returns modeNames[3]. A null or unknown code returns "", and the
     * lookup is case-sensitive.
     */
    public static String getModeName(String mode) {
        if (TextUtils.equals("CAMERA", mode)) {
            return modeNames[0];
        } else if (TextUtils.equals("SPP", mode)) {
            return modeNames[1];
        } else if (TextUtils.equals("OBM", mode)) {
            return modeNames[2];
        } else if (TextUtils.equals("OBM_SYSTEM", mode)) {
            return modeNames[3];
        } else if (TextUtils.equals("OBM_7S", mode)) {
            return modeNames[4];
        }
        return "";
    }
}
