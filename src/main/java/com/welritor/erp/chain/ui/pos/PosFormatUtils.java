/*
 * Static helpers for displaying money and for turning possibly empty text into numbers, with zero
 * as the default.
 */
package com.welritor.erp.chain.ui.pos;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class PosFormatUtils {

    public static String formatAmount(BigDecimal value, String symbol) {
        String numberText;
        DecimalFormat df = new DecimalFormat();
        String style = "###,##0.00";
        df.applyPattern(style);
        // Always two decimals with grouping: 1234.5 with symbol ￥ gives ￥, a tab, then 1,234.50 in
        // a locale that groups with commas.
        numberText = df.format(value);
        return String.format(symbol + "\t%s", numberText);
    }

    public static BigDecimal parseDecimal(String value) {
        // Null or empty text gives zero; any other text BigDecimal cannot parse throws
        // NumberFormatException.
        return TextUtils.isEmpty(value) ? BigDecimal.ZERO : new BigDecimal(value);
    }

    public static int parseIntOrZero(String value) {
        int intValue = 0;
        if (!TextUtils.isEmpty(value)) {
            try {
                intValue = Integer.parseInt(value);
            } catch (NumberFormatException ignore) {
            }
        }
        return intValue;
    }
}
