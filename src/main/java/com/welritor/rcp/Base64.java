/*
 * Hands bytes to Base64Helper.encrypt and returns its text, which NetAccesser.ContentType uses to
 * build the header part B.
 */
package com.welritor.rcp;

import com.welritor.android.helper.Base64Helper;

public class Base64 {

    public static String encodeBase64String(byte[] data) {
        return Base64Helper.encrypt(data);
    }
}
