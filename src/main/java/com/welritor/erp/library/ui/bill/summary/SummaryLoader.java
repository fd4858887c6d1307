/*
 * Builds SummaryColumn lists from an RCPDataTable in the same two passes as
 * SummaryHelper.loadSummaries. Columns that are visible, carry a SUMMARY property and pass isValid
 * become accumulators, and then either every row or only the listed row indexes are fed into each
 * of them. It differs only in converting cells with TextHelper.toStringOrEmpty.
 */
package com.welritor.erp.library.ui.bill.summary;

import android.text.TextUtils;

import com.welritor.rcp.RCPDataTable;
import com.welritor.erp.library.common.TextHelper;

import java.util.ArrayList;
import java.util.List;

public class SummaryLoader {
    /**
     * Empty text gives 0; any other non-integer text throws NumberFormatException.
     */
    public static int parseIntOrZero(String valueString) {
        return TextUtils.isEmpty(valueString) ? 0 : Integer.parseInt(valueString);
    }

    public static List<SummaryColumn> loadSummaries(RCPDataTable table, List<Integer> selectedRows) {
        List<SummaryColumn> summaryColumns = new ArrayList<>();
        if (table != null) {
            int columnsCount = table.ColumnsCount();
            for (int i = 0; i < columnsCount; i++) {
                String value = table.GetColExtendedPropertity(i, "HIDDEN");
                // Any HIDDEN value other than empty or "0" skips the column.
                if (!TextUtils.isEmpty(value) && !value.equals("0")) {
                    continue;
                }
                String summaryType = table.GetColExtendedPropertity(i, "SUMMARY");
                if (!TextUtils.isEmpty(summaryType)) {
                    String fieldName = table.GetColumnName(i);
                    String fieldAliasName = table.GetColExtendedPropertity(i, "TITLE");
                    SummaryColumn summaryColumn = new SummaryColumn(fieldName, fieldAliasName, summaryType);
                    String decimalPlacesString = table.GetColExtendedPropertity(i, "DECIMALPLACES");
                    int decimalPlacesValue = parseIntOrZero(decimalPlacesString);
                    summaryColumn.setDecimalPlaces(decimalPlacesValue);
                    if (summaryColumn.isValid()) {
                        summaryColumns.add(summaryColumn);
                    }
                }
            }
            // Null means all rows; otherwise the indexes are used in order, and duplicates are
            // counted twice.
            if (selectedRows == null) {
                int rowsCount = table.RowsCount();
                for (int i = 0; i < rowsCount; i++) {
                    for (SummaryColumn summaryColumn : summaryColumns) {
                        Object obj = table.GetDataCell(i, summaryColumn.getName());
                        // The converted text goes to accumulate, which treats empty text as zero
                        // for SUM and AVG.
                        String resultString = TextHelper.toStringOrEmpty(obj);
                        summaryColumn.accumulate(resultString);
                    }
                }
            } else {
                for (int rowIdx : selectedRows) {
                    for (SummaryColumn summaryColumn : summaryColumns) {
                        Object obj = table.GetDataCell(rowIdx, summaryColumn.getName());
                        String resultString = TextHelper.toStringOrEmpty(obj);
                        summaryColumn.accumulate(resultString);
                    }
                }
            }
        }
        return summaryColumns;
    }
}
