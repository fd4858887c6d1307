/*
 * Immutable triple set once in the constructor; no field is checked for null or empty.
 */
package com.welritor.erp.library.ui.bill;

/**
 * A bill list's relation to the bill it opens: the data source code and the key column.
 */
public class RelationConfig {
    public final String dataSourceCode;
    public final String columnName;
    public final String key;

    public RelationConfig(String dataSourceCode, String columnName, String key) {
        this.dataSourceCode = dataSourceCode;
        this.columnName = columnName;
        this.key = key;
    }
}
