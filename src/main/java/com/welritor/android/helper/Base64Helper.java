/*
 * encrypt encodes and decrypt decodes with android.util.Base64, both with NO_WRAP so the text
 * stays on one line; createBase64Str encodes a string's UTF-8 bytes.
 */
package com.welritor.android.helper;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Standard Base64 with padding and without line breaks.
 */
public class Base64Helper {

    public static String encrypt(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decrypt(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }

    /**
     * Base64 of the UTF-8 bytes of the text.
     */
    public static String createBase64Str(String text) {
        return encrypt(text.getBytes(Charset.forName("UTF-8")));
    }
}
