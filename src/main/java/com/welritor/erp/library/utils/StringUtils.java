/*
 * Null-tolerant string helpers for joining, concatenation, emptiness checks, equality checks and a
 * plain decimal number test. The case-sensitive equality helpers all route through isSameContent,
 * which handles same references, nulls and mixed CharSequence types.
 */
package com.welritor.erp.library.utils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    public static String join(ArrayList<String> list, String separator) {
        // A null or empty separator throws NullPointerException with a message, and a null list
        // throws once the loop starts. Joining [a, b, c] with "," gives "a,b,c", and an empty list
        // gives "".
        if (isEmpty(separator)){
            throw new NullPointerException("分隔符不能为空");
        }
        StringBuilder builder = new StringBuilder();
        int count=0;
        for (String s: list){
            if(count>0){
                builder.append(separator);
            }
            builder.append(s);
            count++;
        }
        return builder.toString();
    }

    public static String concat(String... aStrings){
        StringBuilder builder=new StringBuilder();
        if(aStrings!=null&&aStrings.length>0){
            for (String s:aStrings){
                // Null elements are skipped, so concat("a", null, "b") gives "ab".
                if(s!=null) {
                    builder.append(s);
                }
            }
        }
        return builder.toString();
    }

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static boolean isSameContent(CharSequence str1, CharSequence str2) {
        boolean equal = false;
        // The same reference, including two nulls, counts as equal, while one null against a
        // non-null does not.
        if (str1 != str2) {
            if (str1 == null || str2 == null) {
                //Nothing to do
            } else if (str1.length() == str2.length()) {
                if (str1 instanceof String && str2 instanceof String) {
                    equal = str1.equals(str2);
                } else {
                    //char by char comparison, works also with StringBuilder
                    equal = true;
                    for (int i = 0; i < str1.length(); i++) {
                        if (str1.charAt(i) != str2.charAt(i)) {
                            equal = false;
                            break;
                        }
                    }
                }
            }
        } else {
            equal = true;
        }
        return equal;
    }

    public static boolean isEqual(String str1, String str2) {
        return isSameContent(str1, str2);
    }

    public static boolean equalsAny(String s, String... candidates) {
        boolean result = false;
        // A null s matches only a null candidate, through isSameContent's same-reference rule.
        for (String item : candidates) {
            if (isEqual(s, item)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static boolean isNullOrEmpty(String str) {
        return isEmpty(str);
    }

    public static boolean isEqualIgnoreCase(String str1, String str2) {
        // A null first argument gives false even when the second is also null, unlike isEqual.
        return str1 != null && str1.equalsIgnoreCase(str2);
    }

    public static boolean equalsIgnoreCaseAny(String s, String... candidates) {
        boolean result = false;
        for (String item : candidates) {
            if (isEqualIgnoreCase(s, item)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static boolean isNumber(String s) {
        if (isNullOrEmpty(s)) {
            return false;
        }

        // Accepts an optional leading minus, then digits, then an optional fraction with at least
        // one digit: "-3.5" matches, while "+3", ".5", "3." and "1e3" do not.
        String regx = "-?[0-9]+(\\.[0-9]+)?";
        Pattern pattern = Pattern.compile(regx);
        Matcher matcher = pattern.matcher(s);

        return matcher.matches();
    }
}
