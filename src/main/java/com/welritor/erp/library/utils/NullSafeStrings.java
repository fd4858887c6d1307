/*
 * Normalizes strings: null becomes "", and blankNullToEmpty also turns the literal text "null"
 * into "".
 */
package com.welritor.erp.library.utils;

import android.text.TextUtils;

public class NullSafeStrings {
    public static String nullToEmpty(String str){
        return str == null ? "" : str;
    }

    public static String blankNullToEmpty(String str) {
        if (null == str) {
            return "";
        } else if (TextUtils.equals("null", str)) {
            return "";
        }
        return str;
    }
}
