/*
 * Turns cells of an RCPDataTable into text or BigDecimal values according to the column's data
 * type and its FORMAT and DECIMALPLACES extended properties. getCellText chooses a path by type:
 * Decimal columns go through getDecimalCell and toDecimal, DateTime through getDateCellText and
 * formatDate, Boolean or Int16 through getBooleanCellText and formatBoolean, and every other type
 * through getPlainCellText. The formatted flag decides whether column properties are read at all.
 * When it is false, each path returns the raw value, with booleans reduced to 0 or 1.
 */
package com.welritor.erp.library.utils;

import android.text.TextUtils;

import com.welritor.rcp.RCPDataTable;
import com.welritor.rcp.utils.StringHelper;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;

public class DataTableFormatter {


    /**
     * Public, mutable ARGB color ints; the 0xff alpha byte makes both fully opaque.
     */
    public static int normalColor = 0xff3e721d;
    public static int alternateColor = 0xffa0041e;
    public static boolean isDecimalType(String dataType) {
        return StringHelper.equalsIgnoreCase(dataType, "Decimal");
    }

    public static boolean isBooleanType(String dataType) {
        // Int16 columns are handled as booleans too, so an Int16 cell renders as 1 or 0 through
        // the boolean path.
        return StringHelper.equalsIgnoreCase(dataType, "Boolean", "Int16");
    }

    public static boolean isDateTimeType(String dataType) {
        return StringHelper.equalsIgnoreCase(dataType, "DateTime");
    }

    public static int toBooleanInt(Object value) {
        return isTrue(value) ? 1 : 0;
    }

    public static boolean isTrue(Object value) {
        // A null value is false without any comparison; otherwise the value's text is checked with
        // StringHelper.equalsIgnoreCase against "1" and "true".
        return value != null ? StringHelper.equalsIgnoreCase(value.toString(), "1", "true") : false;
    }

    public static Object getCellValue(RCPDataTable dataTable, int rowIndex, int colIndex) {
        return dataTable.GetDataCell(rowIndex, colIndex);
    }

    public static String getPlainCellText(RCPDataTable dataTable, int rowIndex, int colIndex, boolean formatted) {
        Object value = getCellValue(dataTable, rowIndex, colIndex);
        // FORMAT is read only for formatted reads, so an unformatted read returns the cell's text
        // as it is.
        String format = formatted ? dataTable.GetColExtendedPropertity(colIndex, "FORMAT") : null;
        return formatWithTemplate(value, formatted, format);
    }

    public static BigDecimal toDecimal(Object value, int decimalPlaces) {
        String decimalStr = toStringSafe(value);
        // A null or empty cell becomes zero; text that is not a number makes the BigDecimal
        // constructor throw NumberFormatException.
        BigDecimal decimal = TextUtils.isEmpty(decimalStr) ? BigDecimal.ZERO : new BigDecimal(decimalStr);
        // Negative places (an unformatted read) keep the value as it is. Half-even rounding at 0
        // places: 2.5 -> 2, 3.5 -> 4.
        if (decimalPlaces < 0) return decimal;
        decimal = decimal.setScale(decimalPlaces, BigDecimal.ROUND_HALF_EVEN);
        return decimal;
    }

    public static String toStringSafe(Object value) {
        return value == null ? "" : value.toString();
    }

    public static BigDecimal getDecimalCell(RCPDataTable dataTable, int rowIndex, int colIndex, boolean formatted) {
        Object value = getCellValue(dataTable, rowIndex, colIndex);
        // Unformatted reads pass -1, for which toDecimal returns the value unrounded.
        int decimalPlaces = -1;
        if (formatted) {
            String placesStr = dataTable.GetColExtendedPropertity(colIndex, "DECIMALPLACES");
            // A missing DECIMALPLACES property means 0 places, so a formatted read rounds to a
            // whole number, e.g. 12.46 becomes 12. Non-numeric text in the property throws
            // NumberFormatException.
            decimalPlaces = TextUtils.isEmpty(placesStr) ? 0 : Integer.parseInt(placesStr);
        }
        return toDecimal(value, decimalPlaces);
    }

    public static String formatWithTemplate(Object value, boolean formatted, String template) {
        String baseText = toStringSafe(value);
        if (formatted && !TextUtils.isEmpty(template)) {
            // Every "{0}" in the template is replaced with the value's text; template "{0} kg"
            // with value 5 gives "5 kg".
            return template.replace("{0}", baseText);
        } else {
            return baseText;
        }
    }

    public static String getBooleanCellText(RCPDataTable dataTable, int rowIndex, int colIndex, boolean formatted) {
        Object value = getCellValue(dataTable, rowIndex, colIndex);
        String template = formatted ? dataTable.GetColExtendedPropertity(colIndex, "FORMAT") : null;
        return formatBoolean(value, formatted, template);
    }

    public static String formatBoolean(Object value, boolean formatted, String template) {
        int booleanInt = toBooleanInt(value);
        String valueStr;
        if (!formatted || TextUtils.isEmpty(template)) {
            // 如果格式不用显示
            valueStr = String.valueOf(booleanInt);
        } else {
            // The template goes to DataFormatUtils.parseBracketMapBool with a comma separator, and
            // the resulting map is looked up by "0" or "1".
            HashMap<String, String> templateMap = DataFormatUtils.parseBracketMapBool(template, ",");
            String key = String.valueOf(booleanInt);
            // A null map, an empty map or a missing key all fall back to showing the plain 0 or 1.
            if (templateMap != null && templateMap.size() > 0 && templateMap.containsKey(key)) {
                valueStr = templateMap.get(key);
            } else {
                valueStr = String.valueOf(booleanInt);
            }
        }
        return valueStr;
    }

    public static String getDateCellText(RCPDataTable dataTable, int rowIndex, int colIndex, boolean formatted) {
        Object value = getCellValue(dataTable, rowIndex, colIndex);
        String template = formatted ? dataTable.GetColExtendedPropertity(colIndex, "FORMAT") : null;
        String dateFormatStr;
        if (!formatted) {
            dateFormatStr = toStringSafe(value);
        } else {
            // Formatted reads of a column with no FORMAT property use "yyyy-MM-dd".
            template = TextUtils.isEmpty(template) ? "yyyy-MM-dd" : template;
            dateFormatStr = formatDate(value, template);
        }
        return dateFormatStr;
    }

    public static String formatDate(Object value, String template) {
        Date date;
        // Date cells are formatted directly; any other value is first parsed from its text by
        // DateConverter.
        if (value instanceof Date) {
            date = (Date) value;
        } else {
            String dateStr = toStringSafe(value);
            try {
                date = DateConverter.parse(dateStr);
            } catch (ParseException e) {
                // Text that DateConverter cannot parse is returned unchanged, so the read does not
                // fail.
                return dateStr;
            }
        }
        String formatDateStr = DateConverter.format(date, template);
        return formatDateStr;
    }

    public static String getCellText(RCPDataTable dataTable, int rowIndex, int colIndex, boolean formatted) {
        Object value = dataTable.GetDataCell(rowIndex, colIndex);
        String dataType = dataTable.GetDataType(colIndex);
        if (isDecimalType(dataType)) {
            BigDecimal decimal = getDecimalCell(dataTable, rowIndex, colIndex, formatted);
            // The text comes from BigDecimal.toString, so the scale shows in the result: a value
            // set to 2 places prints as "5.00".
            return decimal.toString();
        } else if (isDateTimeType(dataType)) {
            return getDateCellText(dataTable, rowIndex, colIndex, formatted);
        } else if (isBooleanType(dataType)) {
            return getBooleanCellText(dataTable, rowIndex, colIndex, formatted);
        } else {
            return getPlainCellText(dataTable, rowIndex, colIndex, formatted);
        }
    }

    public static String getBooleanCellTextByName(RCPDataTable dataTable, int rowIndex, String colName, boolean formatted) {
        // Resolves the column index by name, then reads the cell through getPlainCellText with the
        // column's FORMAT template.
        return getPlainCellText(dataTable, rowIndex, dataTable.getColumnIndex(colName), formatted);
    }

    public static String getCellTextByName(RCPDataTable dataTable, int rowIndex, String colName, boolean formatted) {
        // Resolves the column index by name, then picks the read path by data type, as getCellText
        // does.
        return getCellText(dataTable, rowIndex, dataTable.getColumnIndex(colName), formatted);
    }

    public static String formatDecimal(Object value, int decimalPlaces, String template) {
        BigDecimal decimal = toDecimal(value, decimalPlaces);
        if (!TextUtils.isEmpty(template)) {
            // Here the template is a DecimalFormat pattern, not a "{0}" template; for example,
            // "#,##0.00" turns 1234.5 into "1,234.50" in an English locale.
            DecimalFormat format = new DecimalFormat(template);
            return format.format(decimal);
        } else {
            return decimal.toString();
        }
    }
}
