/*
 * Holds a row's cells in an array parallel to the table's columns, plus a state number that the
 * setters and RCPDataList update. Lookups by name go through the owning table, and putCell grows
 * the array when columns were added after the row was made.
 */
package com.welritor.rcp;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

/**
 * One row of an RCPDataTable. Cells are addressed by column index or name, in the table's column
 * order. state holds the .NET DataRowState value: 2 unchanged, 4 added, 8 deleted, 16 modified.
 */
public class RCPDataRow implements Serializable {
    public int state;
    private final RCPDataTable table;
    /**
     * May be shorter than the current column count; reads past its end give null, and putCell
     * extends it.
     */
    private Object[] cells;

    public RCPDataRow(RCPDataTable table, int state) {
        this.table = table;
        this.state = state;
        this.cells = new Object[table.ColumnsCount()];
    }

    /**
     * An index past the stored cells, or an unknown column name, gives null.
     */
    public Object getCellValue(int index) {
        // A negative index also gives null rather than an exception.
        return index >= 0 && index < cells.length ? cells[index] : null;
    }

    public Object getCellValue(String columnName) {
        return getCellValue(table.getColumnIndex(columnName));
    }

    /**
     * Setting a cell of an unchanged row marks it modified. An unknown column is ignored.
     */
    public void setCellValue(int index, Object value) {
        if (index < 0) {
            return;
        }
        putCell(index, value);
        // Only an unchanged row becomes modified; an added row stays added so that it is still
        // sent as new, and a deleted row keeps its state.
        if (state == 2) {
            state = 16;
        }
    }

    public void setCellValue(String columnName, Object value) {
        setCellValue(table.getColumnIndex(columnName), value);
    }

    /**
     * Column name to cell value, for every column of the table.
     */
    public HashMap<String, Object> getDatas() {
        // Builds a new map on each call, so changing the map does not touch the row.
        HashMap<String, Object> datas = new HashMap<String, Object>();
        for (int i = 0; i < table.ColumnsCount(); i++) {
            datas.put(table.GetColumnName(i), getCellValue(i));
        }
        return datas;
    }

    /**
     * Sets a cell without touching the state, as when a row is read from the wire.
     */
    void putCell(int index, Object value) {
        if (index >= cells.length) {
            // Grows to at least the column count: with 3 cells and 5 columns, putting index 3
            // gives an array of 5.
            cells = Arrays.copyOf(cells, Math.max(index + 1, table.ColumnsCount()));
        }
        cells[index] = value;
    }
}
