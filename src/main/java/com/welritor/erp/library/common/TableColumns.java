/*
 * Looks up a column's data type and extended properties on an RCPDataTable. The type lookups throw
 * on bad input: an empty name gives NullPointerException, and an unknown name or a negative index
 * gives IndexOutOfBoundsException. The property helpers return null or false instead when the
 * table, column or key is missing. They check hasColumn and hasExtendedProperty before reading the
 * property map.
 */
package com.welritor.erp.library.common;

import android.text.TextUtils;

import com.welritor.rcp.RCPDataTable;

import java.util.HashMap;

public class TableColumns {

    public static String getColumnType(RCPDataTable dt, int columnIndex) {
        if (columnIndex >= 0) {
            return dt.GetDataType(columnIndex);
        }
        throw new IndexOutOfBoundsException(String.format("dont find this column with %d", columnIndex));
    }

    public static String getColumnType(RCPDataTable dt, String columnName) {
        if (TextUtils.isEmpty(columnName)) {
            throw new NullPointerException("column name is null");
        }
        // The name is resolved first, so an unknown name throws here before any type is read.
        int columnIndex = dt.getColumnIndex(columnName);
        if (columnIndex >= 0) {
            return getColumnType(dt, columnIndex);
        }
        throw new IndexOutOfBoundsException("dont find this column with " + columnName);
    }

    public static final String getExtendedProperty(RCPDataTable dt, String columnName, String attributeName) {
        String result = null;
        if (dt != null && hasColumn(dt, columnName)) {
            if (hasExtendedProperty(dt, columnName, attributeName)) {
                HashMap<String, String> properties = dt.GetColExtendedPropertity(columnName);
                result = properties.get(attributeName);
            }
        }
        return result;
    }

    public static final boolean hasColumn(RCPDataTable dt, String columnName) {
        if (dt != null) {
            return dt.ColumnNames.contains(columnName);
        }
        return false;
    }

    public static final boolean hasExtendedProperty(RCPDataTable dt, String columnName, String attributeName) {
        boolean result = false;
        if (dt != null) {
            HashMap<String, String> properties = dt.GetColExtendedPropertity(columnName);
            // A column with no property map counts as having no property, rather than failing.
            result = properties != null && properties.containsKey(attributeName);
        }
        return result;
    }
}
