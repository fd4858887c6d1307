/*
 * Encrypts and decrypts strings with AES and passes keys and ciphertext around as hex text.
 * initSeedHex hashes a seed string into a 16-byte key and returns it as 32 hex characters. encrypt
 * and decrypt turn that hex back into key bytes with toByte, run a fresh Cipher, and carry the
 * ciphertext as uppercase hex through toHex. changeSeed re-keys stored ciphertext by decrypting it
 * under one hex key and encrypting it under another. Nothing is kept between calls.
 */
package com.welritor.rcp.utils;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

    /**
     * Masking each shifted nibble with 0x0f drops sign extension, so byte -1 gives "FF" and 0x3A
     * gives "3A".
     */
    private static void appendHexByte(StringBuffer sb, byte b) {
        String s = "0123456789ABCDEF";
        sb.append(s.charAt((b >> 4) & 0x0f)).append(s.charAt(b & 0x0f));
    }

    // Derives a 128-bit AES key from the seed through SHA-256
    private static byte[] generateKey(byte[] seed) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        return Arrays.copyOf(digest.digest(seed), 16);
    }

    private static byte[] encryptBytes(byte[] keyBytes, byte[] clentextBytes) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKey key = new SecretKeySpec(keyBytes, "AES");
        // The bare "AES" name leaves mode and padding to the provider's default, so both ends must
        // run on providers with the same default; the key bytes must be 16, 24 or 32 long.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(clentextBytes);
    }

    private static byte[] decryptBytes(byte[] keyBytes, byte[] encryptedBytes) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKey key = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(encryptedBytes);
    }

    /**
     * keyHex must be the key the text was encrypted with; the result can then be decrypted only
     * under seedHex.
     */
    public static String changeSeed(String keyHex, String seedHex, String encryptedStr) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return encrypt(seedHex, decrypt(keyHex, encryptedStr));
    }

    /**
     * seedHex is the hex key returned by initSeedHex, not the seed itself.
     */
    public static String decrypt(String seedHex, String encryptedStr) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] enc = decryptBytes(toByte(seedHex), toByte(encryptedStr));
        return new String(enc, Charset.forName("UTF-8"));
    }

    public static String encrypt(String seedHex, String cleanStr) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] result = encryptBytes(toByte(seedHex), cleanStr.getBytes());
        return toHex(result);
    }

    public static String fromHex(String hex) {
        return new String(toByte(hex));
    }

    public static String initSeedHex(String seed) throws NoSuchAlgorithmException {
        byte[] keyBytes = generateKey(seed.getBytes(Charset.forName("UTF-8")));
        return toHex(keyBytes);
    }

    /**
     * An odd trailing character is dropped, so "0A1" gives the single byte 0x0A. Either letter
     * case is accepted, and a non-hex pair throws NumberFormatException. "FF" parses to 255, which
     * byteValue turns into -1.
     */
    public static byte[] toByte(String hexString) {
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        return result;
    }

    public static String toHex(String input) {
        return toHex(input.getBytes());
    }

    public static String toHex(byte[] bytes) {
        // Null input yields empty text rather than an exception.
        if (bytes == null) {
            return "";
        }
        StringBuffer buf = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            appendHexByte(buf, bytes[i]);
        }
        return buf.toString();
    }
}
