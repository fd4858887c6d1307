/*
 * Builds SummaryColumn lists from a table's column properties and then feeds them cell values.
 * Both loaders work in two passes. First they create a column for each visible column whose
 * SUMMARY property is set, skipping any that fail isValid; then they accumulate every row, or only
 * the given row indexes, into all those columns. loadSummaries reads an RCPDataTable and
 * loadSummariesFromSource a BillDataTable, while parseType maps the SUMMARY text to a SummaryType.
 */
package com.welritor.erp.library.ui.bill.summary;

import android.text.TextUtils;

import com.welritor.rcp.RCPDataTable;
import com.welritor.erp.library.ui.bill.BillDataTable;
import com.welritor.rcp.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class SummaryHelper {

    /**
     * Matches COUNT, SUM or AVG ignoring case, and maps any other text to NULL, which isValid
     * rejects. Empty text throws, but the loaders only call this with a non-empty SUMMARY value.
     */
    public static SummaryType parseType(final String str) {
        if (TextUtils.isEmpty(str)) {
            throw new NullPointerException("合计类型不能为空");
        }

        SummaryType type = SummaryType.NULL;
        if (str.equalsIgnoreCase("COUNT")) {
            type = SummaryType.COUNT;
        } else if (str.equalsIgnoreCase("SUM")) {
            type = SummaryType.SUM;
        } else if (str.equalsIgnoreCase("AVG")) {
            type = SummaryType.AVG;
        }
        return type;
    }

    /**
     * 从表格中加载合计信息，必须包含SUMMARY列
     */
    public static List<SummaryColumn> loadSummaries(RCPDataTable table) {
        // A null row list means every row is summed.
        return loadSummaries(table, null);
    }

    public static List<SummaryColumn> loadSummaries(RCPDataTable table, List<Integer> selectedRows) {
        List<SummaryColumn> summaryColumns = new ArrayList<>();
        if (table != null) {
            int columnsCount = table.ColumnsCount();
            for (int i = 0; i < columnsCount; i++) {
                // A column counts as hidden when HIDDEN is set to anything other than "0", for
                // example "1" or "true".
                String value = table.GetColExtendedPropertity(i, "HIDDEN");
                if (!TextUtils.isEmpty(value) && !value.equals("0")) {
                    continue;
                }
                String summaryType = table.GetColExtendedPropertity(i, "SUMMARY");
                if (!TextUtils.isEmpty(summaryType)) {
                    String fieldName = table.GetColumnName(i);
                    String fieldAliasName = table.GetColExtendedPropertity(i, "TITLE");
                    SummaryColumn summaryColumn = new SummaryColumn(fieldName, fieldAliasName, summaryType);
                    String decimalPlacesString = table.GetColExtendedPropertity(i, "DECIMALPLACES");
                    // An empty DECIMALPLACES value means 0, non-numeric text throws
                    // NumberFormatException out of the loader, and negative values are clamped by
                    // setDecimalPlaces.
                    int decimalPlacesValue = parseIntOrZero(decimalPlacesString);
                    summaryColumn.setDecimalPlaces(decimalPlacesValue);
                    if (summaryColumn.isValid()) {
                        summaryColumns.add(summaryColumn);
                    }
                }
            }
            // Selected row indexes are used as given, so a duplicate index is accumulated twice
            // and an empty list leaves every COUNT at 0.
            if (selectedRows == null) {
                int rowsCount = table.RowsCount();
                for (int i = 0; i < rowsCount; i++) {
                    for (SummaryColumn summaryColumn : summaryColumns) {
                        Object obj = table.GetDataCell(i, summaryColumn.getName());
                        // Each cell is converted with StringHelper.obj2Strchar before accumulate
                        // parses it.
                        String resultString = StringHelper.obj2Strchar(obj);
                        summaryColumn.accumulate(resultString);
                    }
                }
            } else {
                for (int rowIdx : selectedRows) {
                    for (SummaryColumn summaryColumn : summaryColumns) {
                        Object obj = table.GetDataCell(rowIdx, summaryColumn.getName());
                        String resultString = StringHelper.obj2Strchar(obj);
                        summaryColumn.accumulate(resultString);
                    }
                }
            }
        }
        return summaryColumns;
    }

    public static int parseIntOrZero(String valueString) {
        return TextUtils.isEmpty(valueString) ? 0 : Integer.parseInt(valueString);
    }

    /**
     * Runs the same two passes as loadSummaries, reading column properties and values through the
     * BillDataTable methods.
     */
    public static List<SummaryColumn> loadSummariesFromSource(BillDataTable sourceTable, List<Integer> selectedRows) {
        List<SummaryColumn> summaryColumns = new ArrayList<>();
        if (sourceTable != null) {
            int columnsCount = sourceTable.getColumnCount();
            for (int i = 0; i < columnsCount; i++) {
                String value = sourceTable.getColumnProperty(i, "HIDDEN");
                if (!TextUtils.isEmpty(value) && !value.equals("0")) {
                    continue;
                }
                String summaryType = sourceTable.getColumnProperty(i, "SUMMARY");
                if (!TextUtils.isEmpty(summaryType)) {
                    String fieldName = sourceTable.getColumnName(i);
                    String fieldAliasName = sourceTable.getColumnProperty(i, "TITLE");
                    SummaryColumn summaryColumn = new SummaryColumn(fieldName, fieldAliasName, summaryType);
                    String decimalPlacesString = sourceTable.getColumnProperty(i, "DECIMALPLACES");
                    int decimalPlacesValue = parseIntOrZero(decimalPlacesString);
                    summaryColumn.setDecimalPlaces(decimalPlacesValue);
                    if (summaryColumn.isValid()) {
                        summaryColumns.add(summaryColumn);
                    }
                }
            }
            if (selectedRows == null) {
                int rowsCount = sourceTable.getRowCount();
                for (int i = 0; i < rowsCount; i++) {
                    for (SummaryColumn summaryColumn : summaryColumns) {
                        // The cell text comes from formatValue with a null third argument, and
                        // accumulate must be able to parse it as a number for SUM and AVG columns.
                        String resultString = sourceTable.formatValue(i, summaryColumn.getName(), null);
                        summaryColumn.accumulate(resultString);
                    }
                }
            } else {
                for (int rowIdx : selectedRows) {
                    for (SummaryColumn summaryColumn : summaryColumns) {
                        String resultString = sourceTable.formatValue(rowIdx, summaryColumn.getName(), null);
                        summaryColumn.accumulate(resultString);
                    }
                }
            }
        }
        return summaryColumns;
    }
}
