/*
 * Reads and writes point-of-sale options in the private shared-preferences file named pos. It
 * stores the output device type and three boolean flags, each defaulting to false. Every setter
 * uses commit, so the write finishes on the calling thread before the setter returns.
 */
package com.welritor.erp.chain.ui.pos;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PosSettings {
    /**
     * Parallel arrays: the code at an index is what gets stored, and the name at the same index is
     * its label. Index 0 holds the empty code, which is also what the getters fall back to when
     * nothing was saved.
     */
    public static final String[] ioTypeCodes = new String[]{"", "LKL_V8", "OBM_S7", "ZJIANG_WIFI"};
    public static final String[] ioTypeNames = new String[]{"无", "拉卡拉 V8", "欧巴马 7S", "资江打印机(WIFI)"};

    public static void setIoType(Context context, int index) {
        // An index outside the arrays throws before anything is written.
        getPrefs(context).edit().putString("pos_io_type", ioTypeCodes[index]).commit();
    }

    public static void setBatchMode(Context context, boolean isbatch) {
        getPrefs(context).edit().putBoolean("isbatch", isbatch).commit();
    }

    public static boolean isBatchMode(Context context) {
        return getPrefs(context).getBoolean("isbatch", false);
    }

    public static void setShowZeroCountGoods(Context context, boolean isbatch) {
        getPrefs(context).edit().putBoolean("isshowgoods_zero_count", isbatch).commit();
    }

    public static boolean isShowZeroCountGoods(Context context) {
        return getPrefs(context).getBoolean("isshowgoods_zero_count", false);
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("pos", Context.MODE_PRIVATE);
    }

    public static void setShowRelatedSales(Context context, boolean isbatch) {
        getPrefs(context).edit().putBoolean("isshowgoods_relatedsales", isbatch).commit();
    }

    public static boolean isShowRelatedSales(Context context) {
        return getPrefs(context).getBoolean("isshowgoods_relatedsales", false);
    }

    public static String getIoType(Context context) {
        return getPrefs(context).getString("pos_io_type", "");
    }

    public static String getIoTypeName(Context context) {
        String ioType = getPrefs(context).getString("pos_io_type", "");
        for (int i = 0; i < ioTypeCodes.length; i++) {
            if (TextUtils.equals(ioTypeCodes[i], ioType)) {
                return ioTypeNames[i];
            }
        }
        // A stored code that matches no entry is shown with the first name.
        return ioTypeNames[0];
    }
}
