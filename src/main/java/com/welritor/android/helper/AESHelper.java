/*
 * Encrypts text to hex and decrypts hex back, both through run, which derives the AES key from the
 * seed on every call. The two are inverses only when they are given the same seed.
 */
package com.welritor.android.helper;

import com.welritor.rcp.utils.AESUtils;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) with a 128-bit key taken from the MD5 of the seed text; cipher text is
 * written as hex.
 */
public class AESHelper {

    private static byte[] run(int mode, String seed, byte[] input) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // MD5 always yields 16 bytes, which is exactly an AES-128 key, whatever the length of the
        // seed.
        cipher.init(mode, new SecretKeySpec(MD5Helper.digest(seed), "AES"));
        return cipher.doFinal(input);
    }

    public static String encryptToHex(String seed, String clearText) throws Exception {
        return AESUtils.toHex(run(Cipher.ENCRYPT_MODE, seed, clearText.getBytes(Charset.forName("UTF-8"))));
    }

    public static String decrypt(String seed, String hexText) throws Exception {
        return new String(run(Cipher.DECRYPT_MODE, seed, AESUtils.toByte(hexText)), Charset.forName("UTF-8"));
    }
}
