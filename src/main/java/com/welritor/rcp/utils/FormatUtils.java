/*
 * Parses a locale-formatted number into a float and gives 0 for null or empty text.
 */
package com.welritor.rcp.utils;

import android.text.TextUtils;

import java.text.NumberFormat;
import java.text.ParseException;

public class FormatUtils {

    public static float stringToFloat(String str) throws ParseException {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(4);
        // Throws ParseException when the text does not start with a number.
        return format.parse(str).floatValue();
    }

}
