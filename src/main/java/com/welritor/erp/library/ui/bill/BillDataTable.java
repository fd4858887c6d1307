/*
 * Snapshot of an RCPDataTable's name, table properties, per-column names, declared types and
 * property maps, and per-row value maps, with lookups and formatting on top. The three column
 * lists share indexes, so position i in columnNames, columnDataTypes and columnProperties
 * describes the same column. formatCell reads the column's FORMAT property, and formatValue picks
 * a DataTableFormatter method from getDataType. appendRows can add more rows later.
 */
package com.welritor.erp.library.ui.bill;

import android.text.TextUtils;

import com.welritor.rcp.RCPDataTable;
import com.welritor.erp.library.utils.DataTableFormatter;
import com.welritor.rcp.utils.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BillDataTable {
    protected String tableName;
    protected final HashMap<String, String> tableProperties = new HashMap<>();
    protected final List<String> columnNames = new ArrayList<>();
    protected final List<String> columnDataTypes = new ArrayList<>();
    protected final List<HashMap<String, String>> columnProperties = new ArrayList<>();
    /**
     * Row maps are keyed by column name, which is how getValue reads them.
     */
    protected final List<HashMap<String, Object>> rows = new ArrayList<>();

    public BillDataTable(RCPDataTable table) {
        tableProperties.clear();
        columnNames.clear();
        columnDataTypes.clear();
        columnProperties.clear();
        rows.clear();
        // A null table leaves every list empty and tableName null, so both getRowCount and
        // getColumnCount return 0.
        if (table != null) {
            tableName = table.TableName;
            tableProperties.putAll(table.GetExtendedPropertity());
            int count = table.ColumnsCount();
            for (int i = 0; i < count; i++) {
                columnNames.add(table.GetColumnName(i));
                columnDataTypes.add(table.GetDataType(i));
                HashMap<String, String> colProp = table.GetColExtendedPropertity(i);
                columnProperties.add(colProp);
            }
            int rowCount = table.RowsCount();
            for (int r = 0; r < rowCount; r++) {
                HashMap<String, Object> map = table.GetDataRow(r).getDatas();
                rows.add(map);
            }
        }
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return columnNames.size();
    }

    public int indexOfColumn(String colName) {
        return columnNames.indexOf(colName);
    }

    public String getColumnName(int colIndex) {
        return columnNames.get(colIndex);
    }

    /**
     * Throws IndexOutOfBoundsException when dataRow is outside 0..getRowCount()-1; an unknown
     * column just yields null.
     */
    public Object getValue(int dataRow, String colName) {
        return rows.get(dataRow).get(colName);
    }

    public String getColumnProperty(int colIndex, String key) {
        return columnProperties.get(colIndex).containsKey(key) ? columnProperties.get(colIndex).get(key) : null;
    }

    /**
     * colName must be a column of the table, because indexOf returns -1 otherwise and
     * columnProperties.get(-1) throws. Returns null when the key is absent.
     */
    public String getColumnPropertyByName(String colName, String key) {
        int index = indexOfColumn(colName);
        HashMap<String, String> properties = columnProperties.get(index);
        return properties.containsKey(key) ? properties.get(key) : null;
    }

    /**
     * DATE goes to formatDate, BIT to formatBoolean, and DECIMAL to formatDecimal with the
     * column's DECIMALPLACES. INT, CHAR and any other type go to formatWithTemplate. formatTemp is
     * null when the column has no FORMAT property.
     */
    public String formatValue(int dataRow, String colName, String formatTemp) {
        String dataType = getDataType(colName);
        Object value = getValue(dataRow, colName);
        if (TextUtils.equals("DATE", dataType)) {
            return DataTableFormatter.formatDate(value, formatTemp);
        }
        if (TextUtils.equals("BIT", dataType)) {
            return DataTableFormatter.formatBoolean(value, true, formatTemp);
        }
        if (TextUtils.equals("DECIMAL", dataType)) {
            int decimalPlaces = getDecimalPlaces(colName);
            return DataTableFormatter.formatDecimal(value, decimalPlaces, formatTemp);
        }
        return DataTableFormatter.formatWithTemplate(value, true, formatTemp);
    }

    /**
     * Matches against value.toString(), so numbers and dates are searched in raw form rather than
     * formatted form; a null value never matches.
     */
    public boolean containsValue(CharSequence keyWord, int dataRow, String colName) {
        Object value = getValue(dataRow, colName);
        return value != null ? value.toString().contains(keyWord) : false;
    }

    /**
     * Falls back to the column name when TITLE is missing or empty, so every column gets a label.
     */
    public String getCaption(String colName) {
        String caption = getColumnPropertyByName(colName, "TITLE");
        return !TextUtils.isEmpty(caption) ? caption : colName;
    }


    /**
     * A FIELDDATATYPE column property wins over the declared type. Otherwise the declared type is
     * compared without case: DateTime gives DATE, Boolean and Int16 give BIT, Decimal gives
     * DECIMAL and int gives INT. Anything else, such as String, gives CHAR.
     */
    public String getDataType(String colName) {
        int index = indexOfColumn(colName);
        HashMap<String, String> properties = columnProperties.get(index);
        if (properties.containsKey("FIELDDATATYPE")) {
            return properties.get("FIELDDATATYPE");
        } else {
            String dataType = columnDataTypes.get(index);
            if (StringHelper.equalsIgnoreCase(dataType, "DateTime")) {
                return "DATE";
            }
            if (StringHelper.equalsIgnoreCase(dataType, "Boolean", "Int16")) {
                return "BIT";
            }
            if (StringHelper.equalsIgnoreCase(dataType, "Decimal")) {
                return "DECIMAL";
            }
            if (StringHelper.equalsIgnoreCase(dataType, "int")) {
                return "INT";
            }
        }
        return "CHAR";
    }

    /**
     * Only rows are added and columns are not re-read, so the appended table is expected to share
     * this table's columns.
     */
    public void appendRows(RCPDataTable table) {
        if (table != null) {
            int rowCount = table.RowsCount();
            for (int r = 0; r < rowCount; r++) {
                HashMap<String, Object> map = table.GetDataRow(r).getDatas();
                rows.add(map);
            }
        }
    }


    /**
     * Returns false for a row outside 0..getRowCount()-1, and otherwise true only if the column
     * exists. Callers can test with it before getValue or formatCell, which would throw.
     */
    public boolean isCellValid(int dataRow, String colName) {
        return (dataRow < 0 || dataRow >= rows.size()) ? false : hasColumn(colName);
    }

    public String formatCell(int dataRow, String colName) {
        String formatTemp = getColumnPropertyByName(colName, "FORMAT");
        return formatValue(dataRow, colName, formatTemp);
    }

    public boolean hasColumn(String colName) {
        return !TextUtils.isEmpty(colName) && columnNames.contains(colName);
    }

    /**
     * "2" gives 2; a missing, empty or non-numeric property such as "two" gives 0, with the
     * exception swallowed.
     */
    public int getDecimalPlaces(String colName) {
        String decimalPlaces = getColumnPropertyByName(colName, "DECIMALPLACES");
        int places = 0;
        try {
            places = TextUtils.isEmpty(decimalPlaces) ? 0 : Integer.parseInt(decimalPlaces);
        } catch (NumberFormatException ignored) {
        }
        return places;
    }
}
