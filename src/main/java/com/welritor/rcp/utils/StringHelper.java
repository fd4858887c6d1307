/*
 * Null-tolerant string helpers, also used by the number parsers next to it. They cover equality
 * against one or several candidates, emptiness and numeric tests, object-to-string conversion and
 * repetition.
 */
package com.welritor.rcp.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class StringHelper {
    public static CharSequence concat(CharSequence... text) {
        return TextUtils.concat(text);
    }

    public static boolean equals(String a, String b) {
        return TextUtils.equals(a, b);
    }

    /**
     * Stops at the first matching candidate; an empty candidate list yields false. Two nulls count
     * as equal through TextUtils.equals.
     */
    public static boolean equals(String a, String... b) {
        boolean equals = false;
        for (String c : b) {
            equals = equals(a, c);
            if (equals) {
                break;
            }
        }
        return equals;
    }

    /**
     * A null a is never equal to anything, not even to null, unlike the case-sensitive equals
     * above.
     */
    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? false : a.equalsIgnoreCase(b);
    }

    public static boolean equalsIgnoreCase(String a, String... b) {
        boolean equals = false;
        for (String c : b) {
            equals = equalsIgnoreCase(a, c);
            if (equals) {
                break;
            }
        }
        return equals;
    }

    public static boolean isNullOrEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isNumeric(String string) {
        // Allows an optional leading minus, digits, and an optional fraction with at least one
        // digit. "-12.5" passes, but "+1", ".5", "1." and "1e3" do not. The pattern is compiled on
        // every call.
        return !isNullOrEmpty(string) && Pattern.compile("-?[0-9]+(\\.[0-9]+)?").matcher(string).matches();
    }

    /**
     * obj2Str keeps null, while obj2Strchar below maps it to empty text.
     */
    public static String obj2Str(Object obj) {
        return obj == null ? null : obj.toString();
    }

    public static String obj2Strchar(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    /**
     * A count of zero gives empty text, and a negative count throws NegativeArraySizeException.
     */
    public static String repeat(char append, int create) {
        char[] chars = new char[create];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = append;
        }
        return new String(chars);
    }

    /**
     * A count of zero or less gives empty text; a null piece is appended as the word null.
     */
    public static String repeat(String append, int create) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < create; i++) {
            buffer.append(append);
        }
        return buffer.toString();
    }
}
