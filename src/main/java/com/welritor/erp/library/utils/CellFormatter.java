/*
 * Turns raw RCPDataTable cells into display text. formatCellByType and formatCellByName dispatch
 * on the column's type string to decimal, date or Boolean/Int16 formatting, optionally using the
 * column's FORMAT and DECIMALPLACES extended properties. formatCellByColumn does a similar
 * dispatch by name through DataTypeUtils. Lower helpers convert a cell object to int, BigDecimal,
 * Date or text, mostly treating null or empty as zero or "". DataFormatUtils parses the bracketed
 * value maps. Every method is static and no state is shared.
 */
package com.welritor.erp.library.utils;

import android.text.Html;
import android.text.TextUtils;

import com.welritor.rcp.RCPDataTable;
import com.welritor.rcp.utils.StringHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class CellFormatter {

    /**
     * Returns null for a null cell, unlike toStringSafe, which gives "".
     */
    public static String getCellString(RCPDataTable data, int row, String columnName) {
        String result = null;
        Object value = getCellValueByName(data, row, columnName);

        if (value != null) {
            result = value.toString();
        }

        return result;
    }

    /**
     * The null pattern makes formatWithPattern return the cell's text unchanged, which is null for
     * a null cell.
     */
    public static String getCellText(RCPDataTable data, int row, String columnName) {
        return formatStringCell(data, row, columnName, null);
    }

    /**
     * The cell is first reduced by toBoolInt, then looked up in a bracket map. With
     * "[0,No][1,Yes]", a cell holding "true" becomes 1, then "1", then "Yes". Keys not in the map
     * keep the numeric text. A group with no value, such as "[1]", maps to null, so the result is
     * null. Non-numeric text other than true or false throws NumberFormatException.
     */
    public static String getMappedCellText(RCPDataTable data, int row, String columnName, String valueMapped) {
        Object originalValue = data.GetDataCell(row, columnName);
        int value = toBoolInt(originalValue);
        String text = toStringSafe(value);
        if (!TextUtils.isEmpty(valueMapped)) {
            HashMap<String, String> valueMap = DataFormatUtils.parseBracketMap(valueMapped, ",");
            if (valueMap.containsKey(text)) {
                text = valueMap.get(text);
            }
        }
        return text;
    }

    /**
     * With no map, the result is "0", "1" or the cell's integer text.
     */
    public static String getCellValueText(RCPDataTable data, int row, String columnName) {
        return getMappedCellText(data, row, columnName, null);
    }

    /**
     * Type names are compared without case. Decimal cells use DECIMALPLACES, DateTime cells use
     * FORMAT, and types matched against Boolean and Int16 go through formatIntegerCell. Any other
     * type shows its raw text, or "" for null.
     */
    public static CharSequence formatCellByType(RCPDataTable table, int row, int col, boolean useExtPropity) {
        Object originalValue = table.GetDataCell(row, col);
        String type = table.GetDataType(col);
        if (StringHelper.equalsIgnoreCase(type, "Decimal")) {
            return formatDecimalColumn(table, row, col, useExtPropity);
        } else if (StringHelper.equalsIgnoreCase(type, "DateTime")) {
            return formatCellWithFormat(table, row, col, useExtPropity);
        } else if (StringHelper.equalsIgnoreCase(type, "Boolean", "Int16")) {
            return formatIntegerCell(table, row, col, useExtPropity);
        } else {
            return toStringSafe(originalValue);
        }
    }

    /**
     * Html.fromHtml resolves one of two fixed numeric character entities, and toString drops the
     * span wrapper to leave the single character.
     */
    public static CharSequence booleanMark(boolean value) {
        return value ?
                Html.fromHtml("&#10003;").toString()
                :
                Html.fromHtml("&#10007;").toString();
    }

    public static CharSequence formatCellByName(RCPDataTable table, int row, String colName, boolean useExtPropity) {
        int index = table.getColumnIndex(colName);
        return formatCellByType(table, row, index, useExtPropity);
    }

    /**
     * The pattern reaches only Date values, through formatObject. Any other value shows its raw
     * text whether or not a pattern is given. With no pattern, a Date is shown as yyyy-MM-dd.
     */
    public static CharSequence formatCell(RCPDataTable data, int row, int col, String pattern) {
        Object value = getCellValue(data, row, col);
        CharSequence text = null;
        if (!TextUtils.isEmpty(pattern)) {
            text = formatObject(value, pattern);
        } else {
            text = formatAsDate(value);
        }
        return text;
    }

    public static Object getCellValue(RCPDataTable data, int row, int col) {
        return data.GetDataCell(row, col);
    }

    public static Object getCellValueByName(RCPDataTable data, int row, String columnName) {
        int col = data.getColumnIndex(columnName);
        return getCellValue(data, row, col);
    }

    public static String toStringSafe(Object value) {
        return value == null ? "" : value.toString();
    }

    public static String intToText(int value) {
        return intToString(value);
    }

    public static String intToString(int inputValue) {
        return String.valueOf(inputValue);
    }

    /**
     * Null or empty text gives 0. "true" and "false" map to 1 and 0 in any case. Other text must
     * be a plain integer: "2" stays 2, while "1.0" throws NumberFormatException.
     */
    public static int toBoolInt(Object value) {
        String text = value == null ? null : value.toString();
        int result = 0;
        if (!TextUtils.isEmpty(text)) {
            if (text.equalsIgnoreCase("false")) {
                result = 0;
            } else if (text.equalsIgnoreCase("true")) {
                result = 1;
            } else {
                result = Integer.parseInt(text);
            }
        }
        return result;
    }

    /**
     * Passes a null pattern, so the result is just the integer text, e.g. "007" becomes "7". An
     * empty cell gives "0".
     */
    public static String formatCellAsIntString(RCPDataTable data, int row, String colName) {
        return formatCellWithPattern(data, row, colName, null);
    }

    /**
     * The cell is normalized through int first, so "5" with "Qty: {0}" gives "Qty: 5".
     */
    public static String formatCellWithPattern(RCPDataTable data, int row, String colName, String pattern) {
        Object value = data.GetDataCell(row, colName);
        String originals = intToString(toInt(value));
        String result = formatWithPattern(originals, pattern);
        return result;
    }

    /**
     * The FORMAT property is read only when useExtPropity is set. Otherwise formatCell falls back
     * to yyyy-MM-dd.
     */
    public static CharSequence formatCellWithFormat(RCPDataTable table, int row, int col, boolean useExtPropity) {
        String pattern = null;
        if (useExtPropity) {
            pattern = table.GetColExtendedPropertity(col, "FORMAT");
        }
        return formatCell(table, row, col, pattern);
    }

    /**
     * A negative place count keeps the value's own scale. An empty cell shows as zero at that
     * scale.
     */
    public static String formatDecimalCell(RCPDataTable data, int row, String colName, int visibleDecimalPlaces) {
        Object value = data.GetDataCell(row, colName);
        BigDecimal decimal = toBigDecimal(value);
        return formatDecimal(decimal, visibleDecimalPlaces);
    }

    /**
     * A null cell with a non-empty pattern reaches String.format as a null argument, which prints
     * "null".
     */
    public static String formatStringCell(RCPDataTable data, int row, String colName, String pattern) {
        Object value = data.GetDataCell(row, colName);
        String originals = toStringOrNull(value);
        String result = formatWithPattern(originals, pattern);
        return result;
    }

    public static String formatAsDate(Object value) {
        return formatObject(value, "yyyy-MM-dd");
    }

    /**
     * Only Date values are formatted with the pattern, through DateConverter. Every other value,
     * including date-like strings, comes back as its text, or "" for null.
     */
    public static String formatObject(Object value, String pattern) {
        if (value instanceof Date) {
            return value == null ? "" : DateConverter.formatOrNull(((Date) value), pattern);
        } else {
            return toStringSafe(value);
        }
    }

    /**
     * Each "{0}" placeholder becomes %1$s, so "Qty: {0}" with "5" gives "Qty: 5". Any other % in the
     * pattern is read by String.format as a conversion. An empty pattern returns originals
     * unchanged, even null.
     */
    public static String formatWithPattern(String originals, String pattern) {
        String result = null;
        if (!TextUtils.isEmpty(pattern)) {
            if (pattern.indexOf("{0}") >= 0) {
                pattern = pattern.replace("{0}", "%1$s");
            }
            result = String.format(pattern, originals);
        } else {
            result = originals;
        }
        return result;
    }

    /**
     * Rounds HALF_UP: 2.345 at 2 places gives "2.35". A null value gives "0", or "0.00" at 2
     * places. With negative places the scale is left alone, and BigDecimal.toString may then use
     * exponent notation.
     */
    public static String formatDecimal(BigDecimal decimal, int visibleDecimalPlaces) {
        if (decimal == null) {
            decimal = BigDecimal.ZERO;
        }
        if (visibleDecimalPlaces >= 0) {
            decimal = decimal.setScale(visibleDecimalPlaces, RoundingMode.HALF_UP);
        }
        return decimal.toString();
    }

    public static String formatDateDefault(Date date) {
        return formatDate(date, "yyyy-MM-dd");
    }

    /**
     * A null date gives "", unlike DataFormatUtils.formatDate, which returns null.
     * SimpleDateFormat uses the default locale and time zone.
     */
    public static String formatDate(Date date, String pattern) {
        String result = null;
        if (date != null) {
            if (TextUtils.isEmpty(pattern)) {
                pattern = "yyyy-MM-dd";
            }
            SimpleDateFormat df = new SimpleDateFormat(pattern);
            result = df.format(date);
        } else {
            result = "";
        }
        return result;
    }

    /**
     * Null or empty text gives ZERO. Non-numeric text throws NumberFormatException from the
     * BigDecimal constructor.
     */
    public static BigDecimal toBigDecimal(Object value) {
        String text = value == null ? null : value.toString();
        BigDecimal result = null;
        if (!TextUtils.isEmpty(text)) {
            result = new BigDecimal(text);
        }
        return result == null ? BigDecimal.ZERO : result;
    }

    public static String toStringOrNull(Object value) {
        return value == null ? null : value.toString();
    }

    public static int toBit(Object value) {
        return isTrueValue(value) ? 1 : 0;
    }

    /**
     * Only text matched against "1" and "true" counts as true, so a cell holding 2 is false here,
     * even though toBoolInt yields 2.
     */
    public static boolean isTrueValue(Object value) {
        if (value == null) {
            return false;
        }
        return StringHelper.equalsIgnoreCase(value.toString(), "1", "true");
    }

    /**
     * Without useExtPropity the value keeps its scale (-1). With it, a missing DECIMALPLACES means
     * 4 places, and a non-integer property throws. The column index is turned back into a name
     * because formatDecimalCell reads by name.
     */
    public static CharSequence formatDecimalColumn(RCPDataTable table, int row, int col, boolean useExtPropity) {
        int visibleDecimalPlaces = -1;
        if (useExtPropity) {
            String dp = table.GetColExtendedPropertity(col, "DECIMALPLACES");
            visibleDecimalPlaces = TextUtils.isEmpty(dp) ? 4 : Integer.parseInt(dp);
        }
        return formatDecimalCell(table, row, table.GetColumnName(col), visibleDecimalPlaces);
    }

    /**
     * toBit reduces the cell to 0 or 1 first. With useExtPropity and no FORMAT, a mark is shown.
     * With FORMAT "[1,Yes][0,No]", a true cell gives "Yes". A key missing from the map gives null.
     * The map comes from parseBracketMap, so keys written as true or false never match "1" or "0".
     */
    public static CharSequence formatIntegerCell(RCPDataTable table, int row, int col, boolean useExtPropity) {
        Object value = getCellValue(table, row, col);
        int iValue = toBit(value);
        CharSequence result = null;
        if (useExtPropity) {
            String mapValues = table.GetColExtendedPropertity(col, "FORMAT");
            if (TextUtils.isEmpty(mapValues)) {
                result = booleanMark(iValue == 1);
            } else {
                HashMap<String, String> valueMap = DataFormatUtils.parseBracketMap(mapValues, ",");
                result = valueMap.get(String.valueOf(iValue));
            }
        } else {
            result = String.valueOf(iValue);
        }
        return result;
    }

    /**
     * Null or empty text gives 0. Anything else must parse as an int, so "1.5" throws
     * NumberFormatException.
     */
    public static int toInt(Object value) {
        String text = (value == null ? null : value.toString());
        int result = 0;
        if (!TextUtils.isEmpty(text)) {
            result = Integer.parseInt(text);
        }

        return result;
    }

    /**
     * Unlike formatCellByType, type names must match exactly in case, and DataTypeUtils throws for
     * an empty or unknown column name. Boolean and Int16 show a check only when the value text is
     * "1", so a cell holding 2 shows the other mark. A DateTime value that fails to parse falls
     * back to raw text. Decimal always reads DECIMALPLACES, defaulting to 4.
     */
    public static String formatCellByColumn(RCPDataTable table, int row, String colName) {
        String result = null;
        String type = DataTypeUtils.getDataTypeByName(table, colName);
        if (TextUtils.equals(type, "Boolean") || TextUtils.equals(type, "Int16")) {
            String value = getCellValueText(table, row, colName);
            result = Html.fromHtml(TextUtils.equals(value, "1") ? "&#10003;" : "&#10007;").toString();
        } else if (TextUtils.equals(type, "DateTime")) {
            try {
                result = formatDateCell(table, row, colName);
            } catch (ParseException e) {
                result = getCellText(table, row, colName);
            }
        } else if (TextUtils.equals(type, "Decimal")) {
            String dp = table.GetColExtendedPropertity(colName, "DECIMALPLACES");
            int visibleDecimalPlaces = TextUtils.isEmpty(dp) ? 4 : Integer.parseInt(dp);
            result = formatDecimalCell(table, row, colName, visibleDecimalPlaces);
        } else if (TextUtils.equals(type, "int")) {
            result = formatCellAsIntString(table, row, colName);
        } else {
            result = getCellText(table, row, colName);
        }
        return result;
    }

    /**
     * Gives the same two marks as booleanMark, deciding with isTrueValue.
     */
    public static CharSequence toCheckMark(Object value) {
        return isTrueValue(value) ?
                Html.fromHtml("&#10003;").toString()
                :
                Html.fromHtml("&#10007;").toString();
    }

    public static String formatDateCell(RCPDataTable data, int row, String colName) throws ParseException {
        return formatDateString(data, row, colName, null);
    }

    /**
     * Date objects pass through unchanged. Text is parsed with the default locale's MEDIUM date
     * style, so the accepted form depends on the device locale. Unparsable text throws
     * ParseException, which formatCellByColumn catches. Null or empty text gives null.
     */
    public static Date toDate(Object value) throws ParseException {
        Date result = null;
        if (value != null) {
            if (value instanceof Date) {
                result = (Date) value;
            } else {
                String text = value.toString();
                if (!TextUtils.isEmpty(text)) {
                    java.text.DateFormat dateFormat = java.text.SimpleDateFormat.getDateInstance(java.text.SimpleDateFormat.MEDIUM);
                    result = dateFormat.parse(text);
                }
            }
        }
        return result;
    }

    /**
     * A null date ends up as "" through formatDate.
     */
    public static String formatDateString(RCPDataTable data, int row, String colName, String pattern) throws ParseException {
        Date date = toDate(data.GetDataCell(row, colName));
        String result = null;
        if (!TextUtils.isEmpty(pattern)) {
            result = formatDate(date, pattern);
        } else {
            result = formatDateDefault(date);
        }
        return result;
    }
}
