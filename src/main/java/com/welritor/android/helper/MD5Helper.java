/*
 * Hashes UTF-8 text with MD5; the raw digest becomes AESHelper's key, and the other methods return
 * it as hex or Base64.
 */
package com.welritor.android.helper;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Helper {

    static byte[] digest(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide MD5, so this path isn't expected; the exception is
            // turned into an unchecked one so callers need no try.
            throw new IllegalStateException(e);
        }
    }

    /**
     * MD5 of the UTF-8 text as 32 lower-case hex digits.
     */
    public static String createMD5(String text) {
        StringBuilder builder = new StringBuilder(32);
        for (byte b : digest(text)) {
            // Writes the high four bits, then the low four; masking with 0x0f drops the sign, so
            // byte 0xA3 becomes "a3".
            builder.append(Character.forDigit((b >> 4) & 0x0f, 16)).append(Character.forDigit(b & 0x0f, 16));
        }
        return builder.toString();
    }

    /**
     * MD5 of the UTF-8 text, Base64-encoded.
     */
    public static String createMD5Base64Str(String text) {
        return Base64Helper.encrypt(digest(text));
    }
}
