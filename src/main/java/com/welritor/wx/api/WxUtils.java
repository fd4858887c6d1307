/*
 * Small WeChat helpers: a timestamped transaction label, an availability check that always returns
 * true, and PNG encoding of a bitmap.
 */
package com.welritor.wx.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WxUtils {
    public static String withTimestamp(String prefix) {
        // A null prefix yields only the millis digits; otherwise the millis are appended, e.g.
        // "img" gives "img12345".
        return prefix == null ? String.valueOf(System.currentTimeMillis()) : prefix + System.currentTimeMillis();
    }

    public static boolean isAvailable() {
        return true;
    }

    public static byte[] toPngBytes(Bitmap bmp, boolean recycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Quality 100 is passed, but PNG is lossless, so the value does not change the output;
        // recycling happens only after the bytes are written.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (recycle) {
            bmp.recycle();
        }
        byte[] bytes = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }
}
