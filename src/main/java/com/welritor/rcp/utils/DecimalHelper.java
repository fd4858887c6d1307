/*
 * Rounds a numeric string or BigDecimal to a scale with half-even rounding. A negative scale
 * counts as 0, and null, empty or non-numeric input gives zero.
 */
package com.welritor.rcp.utils;

import java.math.BigDecimal;

public class DecimalHelper {
    public static BigDecimal decimalPalce(String string, int palce) {
        if (StringHelper.isNullOrEmpty(string) || !StringHelper.isNumeric(string)) {
            return BigDecimal.ZERO.setScale(palce < 0 ? 0 : palce);
        } else {
            return decimalPalce(new BigDecimal(string), palce);
        }
    }

    public static BigDecimal decimalPalce(BigDecimal decimal, int palce) {
        if (decimal == null) {
            return BigDecimal.ZERO.setScale(palce < 0 ? 0 : palce);
        } else {
            // With half-even rounding at scale 2, 2.345 gives 2.34 and 2.355 gives 2.36.
            return decimal.setScale(palce < 0 ? 0 : palce, BigDecimal.ROUND_HALF_EVEN);
        }
    }
}
