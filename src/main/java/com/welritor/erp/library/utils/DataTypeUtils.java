/*
 * Looks up a column's declared type string in an RCPDataTable by name or by index. An empty name
 * throws NullPointerException and a negative index throws IndexOutOfBoundsException, both before
 * the type list is read.
 */
package com.welritor.erp.library.utils;

import android.text.TextUtils;

import com.welritor.rcp.RCPDataTable;

public class DataTypeUtils {

    public static String getDataTypeByName(RCPDataTable table, String colName) {
        if (TextUtils.isEmpty(colName)) {
            throw new NullPointerException("column name is null");
        }
        // A negative result from getColumnIndex is taken to mean the column doesn't exist.
        int index = table.getColumnIndex(colName);
        if (index < 0) {
            throw new IndexOutOfBoundsException("dont find this column with " + colName);
        }
        return getDataTypeAt(table, index);
    }

    public static String getDataTypeAt(RCPDataTable table, int colIndex) {
        if (colIndex < 0) {
            throw new IndexOutOfBoundsException(String.format(
                    "dont find this column with %d", colIndex));
        }
        return table.GetDataType(colIndex);
    }

}
