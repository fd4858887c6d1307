/*
 * Thin layer over DataFormatUtils for the bracket layout strings, plus a helper that normalises
 * reply maps.
 */
package com.welritor.erp.library.common;

import com.welritor.erp.library.ui.TitleSubTitleItems;
import com.welritor.erp.library.utils.DataFormatUtils;
import com.welritor.rcp.RCPDataTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the bracket layouts ("[A,B][C]") the server configures for lists and cards.
 */
public class TableLayoutParser {

    /**
     * The text of each bracket group; empty for null or empty text.
     */
    public static ArrayList<String> parseBracketGroups(String text) {
        ArrayList<String> groups = DataFormatUtils.extractBracketValues(text);
        // A null result becomes a new empty list, so callers may iterate and add without a check.
        return groups == null ? new ArrayList<String>() : groups;
    }

    /**
     * One row of upper-cased column names per bracket group.
     */
    public static List<String[]> splitItemFormat(String itemFormat) {
        return DataFormatUtils.splitBracketRows(itemFormat);
    }

    public static TitleSubTitleItems buildItemLayout(RCPDataTable table) {
        return DataFormatUtils.getColumnFormat(table);
    }

    /**
     * A reply map with upper-cased keys and text values; empty for anything but a map.
     */
    public static HashMap<String, String> toUpperKeyMap(Object value) {
        HashMap<String, String> result = new HashMap<String, String>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object v = entry.getValue();
                // Keys go through String.valueOf and toUpperCase in the device's default locale,
                // and a null key becomes "NULL". Keys that differ only in case collapse to one,
                // with the later entry in the map's iteration order winning. Null values stay
                // null.
                result.put(String.valueOf(entry.getKey()).toUpperCase(), v == null ? null : v.toString());
            }
        }
        return result;
    }
}
