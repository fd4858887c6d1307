/*
 * Checks a phone string against a fixed mobile-number pattern after trimming it; null never
 * matches.
 */
package com.welritor.android.helper;

import java.util.regex.Pattern;

public class ValidlyHelper {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * True for an 11-digit mainland mobile number (1, then 3-9, then nine digits).
     */
    public static boolean validlyPhone(String phone) {
        return phone != null && MOBILE.matcher(phone.trim()).matches();
    }
}
