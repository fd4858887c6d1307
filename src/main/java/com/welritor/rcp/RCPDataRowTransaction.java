/*
 * Buffers cell changes by column name and then applies them through RCPDataRow.setCellValue, so
 * commit also updates the row state.
 */
package com.welritor.rcp;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Edits one row all at once: updateCellValue collects the values, commit writes them, cancel
 * drops them. A negative row index edits a new row, which commit appends to the table.
 */
public class RCPDataRowTransaction {
    private final RCPDataTable table;
    private final RCPDataRow row;
    /**
     * Keeps insertion order, so commit applies changes in update order; updating a column twice
     * keeps the later value.
     */
    private final Map<String, Object> changes = new LinkedHashMap<String, Object>();

    private RCPDataRowTransaction(RCPDataTable table, RCPDataRow row) {
        this.table = table;
        this.row = row;
    }

    public static RCPDataRowTransaction instance(RCPDataTable table, int rowIndex) {
        // The row is fetched once here, so later changes to the table's rows do not change which
        // row the transaction edits.
        return new RCPDataRowTransaction(table, rowIndex < 0 ? null : table.GetDataRow(rowIndex));
    }

    public void begin() {
        changes.clear();
    }

    public void updateCellValue(String columnName, Object value) {
        changes.put(columnName, value);
    }

    public void commit() {
        // For a new-row transaction every commit creates another row, even when there are no
        // changes.
        RCPDataRow target = row == null ? table.newRow() : row;
        for (Map.Entry<String, Object> change : changes.entrySet()) {
            target.setCellValue(change.getKey(), change.getValue());
        }
        // Cleared so that a second commit does not apply the same values again.
        changes.clear();
    }

    public void cancel() {
        changes.clear();
    }
}
