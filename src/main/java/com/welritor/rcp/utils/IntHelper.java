/*
 * Converts a string to an int and yields 0 when it is null, empty, non-numeric, a decimal such as
 * "1.5", or outside the int range.
 */
package com.welritor.rcp.utils;

public class IntHelper {
    public static int stringToIntIfNullOrEmptyIsZero(String string) {
        int num = 0;
        if (!StringHelper.isNullOrEmpty(string) && StringHelper.isNumeric(string)) {
            try {
                num = Integer.valueOf(string);
            } catch (NumberFormatException e) {
            }
            return num;
        }
        return num;
    }
}
