/*
 * Null-tolerant wrappers over TextUtils for concatenation, emptiness checks and string comparison,
 * plus matching against any of several strings.
 */
package com.welritor.erp.library.common;

import android.text.TextUtils;

public class TextHelper {

    public static CharSequence concat(CharSequence... args) {
        return TextUtils.concat(args);
    }

    public static String toStringOrEmpty(Object object) {
        return object == null ? "" : object.toString();
    }

    public static boolean isEmpty(String value) {
        return TextUtils.isEmpty(value);
    }

    public static boolean equals(String a, String b) {
        return TextUtils.equals(a, b);
    }

    /**
     * Returns true at the first exact match, and an empty list gives false. TextUtils.equals
     * treats two nulls as equal, so a null text matches a null entry.
     */
    public static boolean equalsAny(String text, String... others) {
        boolean result = false;
        for (String other : others) {
            if (equals(text, other)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * A null text never matches, even against a null other, and a non-null text against null gives
     * false.
     */
    public static boolean equalsIgnoreCase(String text, String other) {
        return text == null ? false : text.equalsIgnoreCase(other);
    }

    /**
     * Unlike equalsAny, a null text matches nothing here.
     */
    public static boolean equalsIgnoreCaseAny(String text, String... others) {
        boolean result = false;
        for (String other : others) {
            if (equalsIgnoreCase(text, other)) {
                result = true;
                break;
            }
        }
        return result;
    }
}
