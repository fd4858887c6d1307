/*
 * Turns cells of an RCPDataTable into display text by column type. Decimals are rounded to a
 * scale, dates are formatted with a pattern, and Boolean and Int16 cells become a mark or a mapped
 * label; anything else falls back to its string form. The table-based entry points read a cell and
 * convert it with toBigDecimal, toDate, toInt or toBooleanInt. They then hand it to formatDecimal,
 * formatDate or formatWithPattern. The column type and the extended properties DECIMALPLACES and
 * FORMAT choose the branch and the scale or pattern. Every member is static and there is no shared
 * state.
 */
package com.welritor.erp.library.common;

import android.text.Html;
import android.text.TextUtils;

import com.welritor.rcp.RCPDataTable;
import com.welritor.erp.library.utils.DataFormatUtils;
import com.welritor.erp.library.utils.DateConverter;
import com.welritor.rcp.utils.StringHelper;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class CellFormatter {

    /**
     * A non-empty pattern goes to formatDateValue; otherwise formatDate(Object) applies
     * yyyy-MM-dd. Either way, a cell that is not a Date comes back as its string form.
     */
    public static CharSequence getCellText(RCPDataTable dt, int columnIndex, int rowIndex, String pattern) {
        Object date = getCellValue(dt, columnIndex, rowIndex);
        if (!TextUtils.isEmpty(pattern)) {
            return formatDateValue(date, pattern);
        } else {
            return formatDate(date);
        }
    }

    /**
     * The data type looked up with rowIndex picks the formatter, compared without case. Boolean
     * and Int16 share the 0/1 path, and other types print their toString, or an empty string for
     * null.
     */
    public static CharSequence formatCellByType(RCPDataTable dt, int columnIndex, int rowIndex, boolean includeProperty) {
        Object dataCell = dt.GetDataCell(columnIndex, rowIndex);
        String dataType = dt.GetDataType(rowIndex);
        if (StringHelper.equalsIgnoreCase(dataType, "Decimal")) {
            return formatDecimalCell(dt, columnIndex, rowIndex, includeProperty);
        } else if (StringHelper.equalsIgnoreCase(dataType, "DateTime")) {
            return formatCellWithProperty(dt, columnIndex, rowIndex, includeProperty);
        } else if (StringHelper.equalsIgnoreCase(dataType, "Boolean", "Int16")) {
            return formatIntCell(dt, columnIndex, rowIndex, includeProperty);
        } else {
            return toStringOrEmpty(dataCell);
        }
    }

    public static CharSequence formatCellByType(RCPDataTable dt, int rowIndex, String columnName, boolean includeProperty) {
        // Resolves columnName with getColumnIndex and delegates to the index-based overload.
        int columnIndex = dt.getColumnIndex(columnName);
        return formatCellByType(dt, rowIndex, columnIndex, includeProperty);
    }

    /**
     * Html.fromHtml decodes one character entity for true and another for false; toString drops
     * the Spanned wrapper so a plain string is returned.
     */
    public static CharSequence booleanMark(boolean value) {
        if (value) {
            return Html.fromHtml("&#10003;").toString();
        } else {
            return Html.fromHtml("&#10007;").toString();
        }
    }

    public static Object getCellValue(RCPDataTable dt, int columnIndex, int rowIndex) {
        return dt.GetDataCell(columnIndex, rowIndex);
    }

    public static Object getCellValue(RCPDataTable dt, int columnIndex, String columnName) {
        int index = dt.getColumnIndex(columnName);
        // A negative index from getColumnIndex yields null instead of a lookup.
        if (index >= 0) {
            return getCellValue(dt, columnIndex, index);
        }
        return null;
    }

    public static String intToString(int value) {
        return String.valueOf(value);
    }

    public static String getDecimalText(RCPDataTable dt, int columnIndex, String attributeName, int scale) {
        // A null or empty cell counts as zero through toBigDecimal, so the text is never empty. A
        // negative scale keeps the value's own digits.
        Object decimal = dt.GetDataCell(columnIndex, attributeName);
        return formatDecimal(toBigDecimal(decimal), scale);
    }

    public static String getFormattedText(RCPDataTable dt, int columnIndex, String attributeName, String pattern) {
        // A null cell stays null, so with a pattern it prints as "null", and without one the
        // result is null.
        Object decimal = dt.GetDataCell(columnIndex, attributeName);
        return formatWithPattern(toStringOrNull(decimal), pattern);
    }

    public static String formatDate(Object value) {
        return formatDateValue(value, "yyyy-MM-dd");
    }

    /**
     * Only Date values go through DateConverter with the pattern. Any other value, null included,
     * becomes its toString or an empty string.
     */
    public static String formatDateValue(Object value, String pattern) {
        if (value instanceof Date) {
            if (value == null) return "";
            return DateConverter.formatOrNull((Date) value, pattern);
        }
        return toStringOrEmpty(value);
    }

    /**
     * "{0}" placeholders become %1$s so that String.format can fill them, and every "{0}" gets the
     * same value. For example, "{0} pcs" with "5" gives "5 pcs". A null value prints as "null",
     * and an empty pattern returns the value unchanged.
     */
    public static String formatWithPattern(String value, String pattern) {
        if (!TextUtils.isEmpty(pattern)) {
            if (pattern.indexOf("{0}") >= 0) {
                pattern = pattern.replace("{0}", "%1$s");
            }
            return String.format(pattern, value);
        }
        return value;
    }

    /**
     * Null becomes zero. A scale of zero or more rounds half up, so 2.345 at scale 2 gives "2.35"
     * and 7 at scale 2 gives "7.00".
     */
    public static String formatDecimal(BigDecimal value, int scale) {
        if (value == null) {
            value = BigDecimal.ZERO;
        }
        if (scale >= 0) {
            value = value.setScale(scale, BigDecimal.ROUND_HALF_UP);
        }
        return value.toString();
    }

    public static String formatDate(Date date) {
        return formatDate(date, "yyyy-MM-dd");
    }

    /**
     * A null date gives an empty string and an empty pattern falls back to yyyy-MM-dd. Each call
     * builds a new SimpleDateFormat in the default locale.
     */
    public static String formatDate(Date date, String pattern) {
        if (date == null) {
            return "";
        } else {
            if (TextUtils.isEmpty(pattern)) {
                pattern = "yyyy-MM-dd";
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
            return dateFormat.format(date);
        }
    }

    /**
     * With includeProperty, the column's DECIMALPLACES property sets the scale, or 4 when absent;
     * otherwise the scale stays -1 and no rounding happens. A non-numeric property makes
     * Integer.parseInt throw NumberFormatException.
     */
    public static CharSequence formatDecimalCell(RCPDataTable dt, int columnIndex, int rowIndex, boolean includeProperty) {
        int scale = -1;
        if (includeProperty) {
            String sScale = dt.GetColExtendedPropertity(rowIndex, "DECIMALPLACES");
            if (TextUtils.isEmpty(sScale)) {
                scale = 4;
            } else {
                scale = Integer.parseInt(sScale);
            }
        }
        String attributeName = dt.GetColumnName(rowIndex);
        return getDecimalText(dt, columnIndex, attributeName, scale);
    }

    /**
     * toDate accepts a Date or parses the cell text, throwing ParseException on a mismatch. A null
     * or empty cell gives an empty string, and an empty pattern uses yyyy-MM-dd.
     */
    public static String getFormattedDate(RCPDataTable dt, int columnIndex, String attributeName, String pattern) throws ParseException {
        Object date = dt.GetDataCell(columnIndex, attributeName);
        date = toDate(date);
        if (!TextUtils.isEmpty(pattern)) {
            return formatDate((Date) date, pattern);
        } else {
            return formatDate((Date) date);
        }
    }

    /**
     * Unlike the name-based overload below, a null cell returns null here, not an empty string.
     */
    public static String getCellString(RCPDataTable dt, int columnIndex, int rowIndex) {
        Object value = getCellValue(dt, columnIndex, rowIndex);
        return value == null ? null : value.toString();
    }

    public static String getCellString(RCPDataTable dt, int columnIndex, String columnName) {
        Object value = getCellValue(dt, columnIndex, columnName);
        return value == null ? "" : value.toString();
    }

    public static String intToString2(int value) {
        return intToString(value);
    }

    public static String toStringOrEmpty(Object object) {
        return object == null ? "" : object.toString();
    }

    /**
     * "1" or "true" in any case give 1; anything else, null included, gives 0.
     */
    public static int toBit(Object value) {
        return isTrue(value) ? 1 : 0;
    }

    /**
     * Picks display text by the type of the named column, compared case-sensitively, unlike
     * formatCellByType. Boolean and Int16 show the true mark only when the mapped text is "1".
     * DateTime falls back to raw text when parsing fails. Decimal rounds to DECIMALPLACES or 4,
     * "int" goes through toInt, and other types print as stored.
     */
    public static String getDisplayValue(RCPDataTable dt, int rowIdx, String columnName) {
        String text;
        String type = TableColumns.getColumnType(dt, columnName);
        //check boolean cell
        if (TextUtils.equals(type, "Boolean") || TextUtils.equals(type, "Int16")) {
            boolean mark = TextUtils.equals(getPlainText(dt, rowIdx, columnName), "1");
            text = Html.fromHtml(mark ? "&#10003;" : "&#10007;").toString();
        } else if (TextUtils.equals(type, "DateTime")) {
            try {
                text = getDateText(dt, rowIdx, columnName);
            } catch (ParseException e) {
                text = getRawText(dt, rowIdx, columnName);
            }
        } else if (TextUtils.equals(type, "Decimal")) {
            String tempPatrtern = dt.GetColExtendedPropertity(columnName, "DECIMALPLACES");
            int scale;
            if (TextUtils.isEmpty(tempPatrtern)) {
                scale = 4;
            } else {
                scale = Integer.parseInt(tempPatrtern);
            }
            text = getDecimalText(dt, rowIdx, columnName, scale);
        } else if (TextUtils.equals(type, "int")) {
            text = getIntText(dt, rowIdx, columnName);
        } else {
            text = getRawText(dt, rowIdx, columnName);
        }
        return text;
    }

    /**
     * Every '#' becomes '0', so optional digits are always printed: "#.##" becomes "0.00" and 3.5
     * shows as "3.50". Without a pattern the BigDecimal's own toString is returned. An empty or
     * null cell counts as zero.
     */
    public static String formatDecimalWithPattern(RCPDataTable dt, int rowIdx, String columnName, String pattern) {
        Object value = dt.GetDataCell(rowIdx, columnName);
        BigDecimal decimal = toBigDecimal(value);
        String text = null;
        if (!TextUtils.isEmpty(pattern)) {
            if (pattern.indexOf("#") >= 0) {
                pattern = pattern.replace("#", "0");
            }
            DecimalFormat decimalFormat = new DecimalFormat(pattern);
            text = decimalFormat.format(decimal);
        } else {
            text = decimal.toString();
        }
        return text;
    }

    /**
     * With includeProperty the column's FORMAT property becomes the date pattern; otherwise
     * getCellText uses yyyy-MM-dd.
     */
    public static CharSequence formatCellWithProperty(RCPDataTable dt, int columnIndex, int rowIndex, boolean includeProperty) {
        String dateformat = null;
        if (includeProperty) {
            dateformat = dt.GetColExtendedPropertity(rowIndex, "FORMAT");
        }
        return getCellText(dt, columnIndex, rowIndex, dateformat);
    }

    public static boolean isTrue(Object value) {
        if (value != null) {
            String sValue = value.toString();
            return StringHelper.equalsIgnoreCase(sValue, "1", "true");
        }
        return false;
    }

    /**
     * The cell is first reduced to 0 or 1 by toBit. Without includeProperty that digit is
     * returned. With it, an absent FORMAT gives a mark. A present FORMAT is parsed by
     * parseBracketMap with ',' and looked up by "0" or "1", giving null when that key is missing.
     */
    public static CharSequence formatIntCell(RCPDataTable dt, int columnIndex, int rowIndex, boolean includeProperty) {
        Object value = getCellValue(dt, columnIndex, rowIndex);
        int intValue = toBit(value);
        if (includeProperty) {
            final String sMark = "1";

            String format = dt.GetColExtendedPropertity(rowIndex, "FORMAT");
            if (TextUtils.isEmpty(format)) {
                boolean mark = sMark.equals(String.valueOf(intValue));
                return booleanMark(mark);
            } else {
                HashMap<String, String> mapper = DataFormatUtils.parseBracketMap(format, ",");
                return mapper.get(String.valueOf(intValue));
            }
        } else {
            return String.valueOf(intValue);
        }
    }

    /**
     * Same type switch as getDisplayValue, but it returns the underlying values. Boolean and Int16
     * give the digit instead of a mark, and Decimal keeps its stored scale.
     */
    public static String getTypedValue(RCPDataTable dt, int rowIdx, String columnName) {
        String text;
        String type = TableColumns.getColumnType(dt, columnName);
        //check boolean cell
        if (TextUtils.equals(type, "Boolean") || TextUtils.equals(type, "Int16")) {
            text = getPlainText(dt, rowIdx, columnName);
        } else if (TextUtils.equals(type, "DateTime")) {
            try {
                text = getDateText(dt, rowIdx, columnName);
            } catch (ParseException e) {
                text = getRawText(dt, rowIdx, columnName);
            }
        } else if (TextUtils.equals(type, "Decimal")) {
            text = getDecimalText(dt, rowIdx, columnName);
        } else if (TextUtils.equals(type, "int")) {
            text = getIntText(dt, rowIdx, columnName);
        } else {
            text = getRawText(dt, rowIdx, columnName);
        }
        return text;
    }

    /**
     * toInt turns a null or empty cell into 0, so with no pattern the result is "0". Text that is
     * not an integer throws NumberFormatException.
     */
    public static String getIntWithPattern(RCPDataTable dt, int rowIdx, String columnName, String pattern) {
        Object value = dt.GetDataCell(rowIdx, columnName);
        int intValue = toInt(value);
        return formatWithPattern(intToString(intValue), pattern);
    }

    public static String toStringOrNull(Object value) {
        return value == null ? null : value.toString();
    }

    public static String getRawText(RCPDataTable dt, int rowIdx, String columnName) {
        return getFormattedText(dt, rowIdx, columnName, null);
    }

    /**
     * toBooleanInt turns "true" and "false" in any case into 1 and 0 and parses other text as an
     * int. With a pattern, the digit is replaced by its map entry when one exists and kept
     * otherwise.
     */
    public static String getMappedText(RCPDataTable dt, int rowIdx, String columnName, String pattern) {
        String text = toStringOrEmpty(toBooleanInt(dt.GetDataCell(rowIdx, columnName)));
        if (!TextUtils.isEmpty(pattern)) {
            HashMap<String, String> map = DataFormatUtils.parseBracketMap(pattern, ",");
            if (map.containsKey(text)) {
                text = map.get(text);
            }
        }
        return text;
    }

    public static int toInt(Object value) {
        String sValue = value == null ? null : value.toString();
        if (!TextUtils.isEmpty(sValue)) {
            return Integer.parseInt(sValue);
        }
        return 0;
    }

    public static String getDateText(RCPDataTable dt, int rowIdx, String columnName) throws ParseException {
        return getFormattedDate(dt, rowIdx, columnName, null);
    }

    public static String getDecimalText(RCPDataTable dt, int rowIdx, String columnName) {
        return formatDecimalWithPattern(dt, rowIdx, columnName, null);
    }

    /**
     * Null or empty input gives zero. Any other text must be a valid BigDecimal literal or
     * NumberFormatException is thrown.
     */
    public static BigDecimal toBigDecimal(Object object) {
        String intString = object == null ? null : object.toString();
        return !TextUtils.isEmpty(intString) ? new BigDecimal(intString) : BigDecimal.ZERO;
    }

    public static String getIntText(RCPDataTable dt, int rowIdx, String columnName) {
        return getIntWithPattern(dt, rowIdx, columnName, null);
    }

    public static Date toDate(Object object) throws ParseException {
        if (object != null) {
            if (object instanceof Date) {
                return (Date) object;
            } else {
                String stringValue = object.toString();
                if (!TextUtils.isEmpty(stringValue)) {
                    // The default locale's medium date style decides which text parses, so the
                    // same string can succeed or fail depending on device settings.
                    DateFormat format = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
                    return format.parse(stringValue);
                }
            }
        }
        return null;
    }

    public static int toBooleanInt(Object value) {
        String sValue = value == null ? null : value.toString();
        if (!TextUtils.isEmpty(sValue)) {
            if (sValue.equalsIgnoreCase("false")) {
                return 0;
            } else if (sValue.equalsIgnoreCase("true")) {
                return 1;
            }
            // Text other than true or false must be an integer, or Integer.parseInt throws
            // NumberFormatException.
            return Integer.parseInt(sValue);
        }
        return 0;
    }

    public static String getPlainText(RCPDataTable dt, int rowIdx, String columnName) {
        return getMappedText(dt, rowIdx, columnName, null);
    }
}
