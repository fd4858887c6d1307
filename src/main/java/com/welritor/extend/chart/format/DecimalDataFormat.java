/*
 * Formats numeric values, or text that parses as a number, through an optional DecimalFormat, and
 * exposes the parsing that GridEntry.getDecimalValue uses.
 */
package com.welritor.extend.chart.format;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Numbers through a DecimalFormat pattern (e.g. "#,##0.00", rounding half up). Without a pattern
 * the number keeps its own digits; text that is not a number is shown as it is.
 */
public class DecimalDataFormat extends DataFormat {

    private final DecimalFormat decimalFormat;

    public DecimalDataFormat(String pattern) {
        super(pattern);
        // An empty pattern is treated like null, so format falls back to plain digits.
        if (pattern == null || pattern.length() == 0) {
            decimalFormat = null;
        } else {
            decimalFormat = new DecimalFormat(pattern);
            // HALF_UP replaces DecimalFormat's default HALF_EVEN: with "0.0", 2.25 prints "2.3"
            // instead of "2.2".
            decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        }
    }

    public static BigDecimal toDecimal(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        try {
            // Surrounding blanks are trimmed, so " 12 " parses; text with grouping such as "1,234"
            // throws, becomes null and is then shown as it is.
            return value == null ? null : new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String format(Object value) {
        BigDecimal decimal = toDecimal(value);
        if (decimal == null) {
            return value == null ? "" : value.toString();
        }
        // toPlainString avoids exponent notation: a value of 1E+3 prints "1000".
        return decimalFormat == null ? decimal.toPlainString() : decimalFormat.format(decimal);
    }
}
