/*
 * A static entry point that hands the text straight to MD5Helper.createMD5.
 */
package com.welritor.rcp.utils;

import com.welritor.android.helper.MD5Helper;

public class MD5 {

    /**
     * 32 lower-case hex digits of the MD5 of the UTF-8 text.
     */
    public static String getMD5(String text) {
        return MD5Helper.createMD5(text);
    }
}
