/*
 * Formats a table cell for display from its declared type and raw value, read straight from the
 * table's type list and data rows. It also orders column indexes by their TABINDEX extended
 * property, inserting each qualifying column before the first already-placed column with a larger
 * index.
 */
package com.welritor.erp.library.utils;

import android.text.Html;

import com.welritor.rcp.RCPDataTable;

import java.util.ArrayList;
import java.util.Date;

public class TableCellUtils {

    public static String getCellDisplay(RCPDataTable table, int row, int col) {
        String type = table.DataTypes.get(col);
        Object value = table.GetDataRows().get(row).getCellValue(col);
        return formatByType(type, value);
    }

    private static String formatByType(String type, Object value) {
        String valueS;
        if (type.equalsIgnoreCase("DateTime")) {
            // A DateTime value must be a Date object; other non-null values fail the cast with
            // ClassCastException.
            valueS = value == null ? "" : DataFormatUtils.formatDate((Date) value, null);
        } else if (type.equalsIgnoreCase("Boolean")) {
            // Boolean.valueOf is true only for "true" in any case, so a value of 1 shows the false
            // mark here, unlike CellFormatter.isTrueValue.
            boolean boolValue = value != null && Boolean.valueOf(String.valueOf(value));
            valueS = boolValue ?
                    Html.fromHtml("&#10003;").toString()
                    :
                    Html.fromHtml("&#10007;").toString();
        } else if (type.equalsIgnoreCase("Int16")) {
            // Only 1 gives the check mark. Non-numeric text throws NumberFormatException.
            int intValue = value == null ? 0 : Integer.valueOf(String.valueOf(value));
            valueS = intValue == 1 ?
                    Html.fromHtml("&#10003;").toString()
                    :
                    Html.fromHtml("&#10007;").toString();
        } else {
            valueS = value == null ? "" : String.valueOf(value);
        }
        return valueS;
    }

    public static ArrayList<Integer> getTabOrder(RCPDataTable table, boolean showHidden) {
        final ArrayList<Integer> result = new ArrayList<Integer>();
        if (table != null && table.ColumnsCount() > 0) {
            int columnsCount = table.ColumnNames.size();
            for (int i = 0; i < columnsCount; i++) {
                // With showHidden false, a column is kept only if it has a HIDDEN entry equal to
                // "0". Columns without a HIDDEN entry are skipped as well.
                if (!showHidden
                        && (!table.GetColExtendedPropertity(i).containsKey("HIDDEN")
                        || !table.GetColExtendedPropertity(i).get("HIDDEN").equals("0"))) //只排序为显示的列
                {
                    continue;
                }
                String tabIndexText = table.GetColExtendedPropertity(i).get("TABINDEX");
                // Columns whose TABINDEX is missing or not integer text are left out of the result
                // entirely.
                if (DataFormatUtils.isIntegerString(tabIndexText)) {
                    int currentItem = Integer.parseInt(tabIndexText);
                    int index = -1;
                    // Inserts before the first placed column with a larger tab index, so equal
                    // indexes keep column order. Tab indexes 3, 1, 3, 2 for columns 0 to 3 give
                    // [0], then [1,0], then [1,0,2], then [1,3,0,2].
                    for (int j = 0; j < result.size(); j++) {
                        int tslTabIndex = Integer.valueOf(table.GetColExtendedPropertity(result.get(j)).get("TABINDEX"));
                        if (currentItem < tslTabIndex) {
                            index = j;
                            break;
                        }
                    }
                    result.add(index == -1 ? result.size() : index, i);
                }
            }
        }

        return result;
    }
}
