/*
 * Helpers for bill screens: parse a relation key out of a command string, build one BillNodeItem
 * per column of a table row, and open a message detail for a node item. Each method stands alone
 * and keeps no state.
 */
package com.welritor.erp.library.ui.bill;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.welritor.rcp.RCPDataTable;
import com.welritor.erp.library.utils.DataFormatUtils;

import java.util.ArrayList;

public class BillUtils {

    /**
     * Uses only the first value from extractBracketValues. It must be "name,key", and the key must
     * be "column.property"; for example "A,COL.PROP" gives ("A", "COL", "PROP"). Any other shape
     * returns null.
     */
    public static RelationConfig parseCommandKey(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        ArrayList<String> valueList = DataFormatUtils.extractBracketValues(s);
        if (valueList != null && valueList.size() > 0) {
            String temp = valueList.get(0);
            String[] tempArray=temp.split(",");
            // String.split drops trailing empty parts, so "A," splits to one part and is rejected
            // here.
            if(tempArray!=null&&tempArray.length==2){
                String commandName = tempArray[0];
                String commandKey = tempArray[1];
                if (TextUtils.isEmpty(commandKey)) {
                    return null;
                }
                String[] array = commandKey.split("\\.");
                if (array == null || array.length != 2) {
                    return null;
                }
                String columnName = array[0];
                String propertyName = array[1];
                return new RelationConfig(commandName, columnName, propertyName);
            }
        }
        return null;
    }

    public static ArrayList<BillNodeItem> createNodeItems(RCPDataTable dataTable) {
        return createRowNodeItems(dataTable, 0);
    }

    /**
     * A null table or a row index outside 0 to RowsCount-1 gives an empty list rather than an
     * error.
     */
    public static ArrayList<BillNodeItem> createRowNodeItems(RCPDataTable dataTable, int rowIndex) {
        ArrayList<BillNodeItem> itemArrayList = new ArrayList<>();
        if (dataTable != null) {
            if (rowIndex >= 0 && rowIndex < dataTable.RowsCount()) {
                final int columnCount = dataTable.ColumnsCount();
                for (int col = 0; col < columnCount; col++) {
                    BillNodeItem nodeItem = new BillNodeItem(dataTable, rowIndex, col);
                    itemArrayList.add(nodeItem);
                }
            }
        }
        return itemArrayList;
    }

    /**
     * Builds one item per column of the given row of a BillDataTable.
     */
    public static ArrayList<BillNodeItem> createNodeItemsFromRow(BillDataTable dataTable, int rowIndex) {
        ArrayList<BillNodeItem> itemArrayList = new ArrayList<>();
        final int columnCount = dataTable.getColumnCount();
        for (int col = 0; col < columnCount; col++) {
            BillNodeItem nodeItem = new BillNodeItem(dataTable, rowIndex, col);
            itemArrayList.add(nodeItem);
        }
        return itemArrayList;
    }

    /**
     * Passes the node's tree value as message_name, tree key as message_type, title and cell value
     * to the message navigator.
     */
    public static void openDetail(Activity activity, BillNodeItem model) {
        Bundle bundle = new Bundle();
        bundle.putString("message_name", model.treeValue);
        bundle.putString("message_type", model.treeKey);
        bundle.putString("message_title", model.title.toString());
        bundle.putString("message_value", model.cellValue);
        BillMessageNavigator.openBillFromMessage(activity, bundle);
    }

}
