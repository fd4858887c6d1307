/*
 * Derives device identifiers by hashing the Android id through MD5Helper, either alone or joined
 * with build properties by '|'. The old and new pairs share their first element. They differ in
 * the second: the old pair uses the plain Android-id hash, and the new pair adds manufacturer and
 * model.
 */
package com.welritor.android.common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Pair;

import com.welritor.android.helper.MD5Helper;

/**
 * Device identifiers, each 32 hex digits (they also serve as AES seeds):
 * the old id hashes the Android id alone; the new fingerprint pair is
 * (finger id text: Android id + build fingerprint, device id: Android id + maker + model).
 */
public class UniqueCode {

    private static String androidId(Context context) {
        String id = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing id becomes empty text, so the joins and the hash always receive a string.
        return id == null ? "" : id;
    }

    public static String uniqueID(Context context) {
        return MD5Helper.createMD5(androidId(context));
    }

    public static String createOld(Context context) {
        // Returns the same value as uniqueID.
        return uniqueID(context);
    }

    public static Pair<String, String> createOldFingerID(Context context) {
        String androidId = androidId(context);
        return new Pair<>(MD5Helper.createMD5(androidId + "|" + Build.FINGERPRINT), MD5Helper.createMD5(androidId));
    }

    public static Pair<String, String> createNewFingerID(Context context) {
        String androidId = androidId(context);
        return new Pair<>(MD5Helper.createMD5(androidId + "|" + Build.FINGERPRINT),
                MD5Helper.createMD5(androidId + "|" + Build.MANUFACTURER + "|" + Build.MODEL));
    }
}
