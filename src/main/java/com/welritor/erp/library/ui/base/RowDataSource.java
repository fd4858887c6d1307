/*
 * Read-only row access; getRowValues returns one row's values as strings.
 */
package com.welritor.erp.library.ui.base;

/**
 * Rows drawn by DataList: each row holds getSectionCount() values.
 */
public interface RowDataSource {
    int getRowCount();

    int getSectionCount();

    String[] getRowValues(int row);
}
