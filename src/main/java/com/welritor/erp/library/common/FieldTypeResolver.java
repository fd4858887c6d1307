/*
 * Maps a table column to a field type string, preferring the server's FIELDDATATYPE property over
 * the column's own data type.
 */
package com.welritor.erp.library.common;

import com.welritor.rcp.RCPDataTable;
import com.welritor.rcp.utils.StringHelper;

/**
 * Input type of a column: its FIELDDATATYPE property when set, otherwise DATE, BIT, DECIMAL or
 * INT from the column's data type, else CHAR.
 */
public class FieldTypeResolver {

    public static String getFieldType(RCPDataTable table, String colName) {
        String fieldType = TableColumns.getExtendedProperty(table, colName, "FIELDDATATYPE");
        // Any non-null property value wins, even an empty one.
        if (fieldType != null) {
            return fieldType;
        }
        String dataType = TableColumns.getColumnType(table, colName);
        if (StringHelper.equalsIgnoreCase(dataType, "DateTime")) {
            return "DATE";
        }
        // Int16 is tested here, before the int check, so it yields BIT rather than INT.
        if (StringHelper.equalsIgnoreCase(dataType, "Boolean", "Int16")) {
            return "BIT";
        }
        if (StringHelper.equalsIgnoreCase(dataType, "Decimal")) {
            return "DECIMAL";
        }
        if (StringHelper.equalsIgnoreCase(dataType, "int")) {
            return "INT";
        }
        return "CHAR";
    }
}
