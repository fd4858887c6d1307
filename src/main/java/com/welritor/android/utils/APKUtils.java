/*
 * Reads facts about the running app from its own package info: the version name, and a
 * colon-separated SHA-1 fingerprint of its signing certificate. Both methods look up the app's own
 * package, so the NameNotFoundException they declare only passes on the PackageManager's checked
 * exception.
 */
package com.welritor.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class APKUtils {

    /**
     * The installed version name.
     */
    public static String getAppVersion(Context context) throws PackageManager.NameNotFoundException {
        // versionName comes straight from the manifest, so it is null when the manifest sets none.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /**
     * SHA-1 of the app's first signing certificate as upper-case hex pairs joined by ':'
     * (AB:CD:...); "" when the app carries no signature.
     */
    @SuppressWarnings("deprecation")
    public static String getCertificateSHA1Fingerprint(Context context) throws PackageManager.NameNotFoundException, NoSuchAlgorithmException {
        // The deprecated GET_SIGNATURES flag is needed for the signatures array to be filled; only
        // its first entry is hashed below.
        Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
        if (signatures == null || signatures.length == 0) {
            return "";
        }
        // The SHA-1 digest is 20 bytes, so the result is 20 hex pairs and 19 colons, 59 characters
        // in all.
        byte[] digest = MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray());
        StringBuilder builder = new StringBuilder();
        for (byte b : digest) {
            // The separator goes before every byte except the first, so there is no leading or
            // trailing colon.
            if (builder.length() > 0) {
                builder.append(':');
            }
            // The mask gives an int from 0 to 255, so byte -1 prints as "FF" and byte 10 is padded
            // to "0A".
            builder.append(String.format("%02X", b & 0xff));
        }
        return builder.toString();
    }
}
