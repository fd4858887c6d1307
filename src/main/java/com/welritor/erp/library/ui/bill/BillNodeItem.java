/*
 * Holds one column's display data for a bill row, built from either an RCPDataTable or a
 * BillDataTable, and is passed between components as a Parcelable. Both table constructors read
 * the same column properties: TITLE (falling back to the column name), TREESELECTINFO,
 * QUOTECOLUMN, HIDDEN and TABINDEX. They also take a plain cell string and a formatted display
 * value. The Parcel constructor and writeToParcel must keep one field order: title, value,
 * columnName, cellValue, treeKey, treeValue, quoteColumns, visible, tabIndex, columnIndex.
 */
package com.welritor.erp.library.ui.bill;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.welritor.rcp.RCPDataTable;
import com.welritor.erp.library.common.CellFormatter;
import com.welritor.rcp.utils.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillNodeItem implements Parcelable {

    public static final Creator<BillNodeItem> CREATOR = new Creator<BillNodeItem>() {

        public BillNodeItem fromParcel(Parcel source) {
            return new BillNodeItem(source);
        }

        public BillNodeItem[] newItemArray(int size) {
            return new BillNodeItem[size];
        }

        @Override
        public BillNodeItem createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public BillNodeItem[] newArray(int size) {
            return newItemArray(size);
        }
    };

    /**
     * tabIndex is 0 when TABINDEX is missing or not an integer.
     */
    public final int tabIndex;
    public final int columnIndex;
    public String columnName;
    public String treeKey;
    public String treeValue;
    public CharSequence value;
    public CharSequence title;
    public String cellValue;
    /**
     * Upper-cased column names from QUOTECOLUMN, filled only when TREESELECTINFO splits into
     * exactly two parts.
     */
    public final List<String> quoteColumns = new ArrayList<String>();
    public boolean visible;

    private BillNodeItem(Parcel in) {
        title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        value = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        columnName = in.readString();
        cellValue = in.readString();
        treeKey = in.readString();
        treeValue = in.readString();
        // The read order here must match writeToParcel exactly; moving one line shifts every later
        // field.
        in.readStringList(quoteColumns);
        visible = in.readInt() == 1;
        tabIndex = in.readInt();
        columnIndex = in.readInt();
    }

    public BillNodeItem(RCPDataTable dataTable, int rowIndex, int columnIndex) {
        this.columnIndex = columnIndex;
        columnName = dataTable.GetColumnName(columnIndex);
        title = dataTable.GetColExtendedPropertity(columnIndex, "TITLE");
        if (TextUtils.isEmpty(title)) {
            title = columnName;
        }
        cellValue = CellFormatter.getCellString(dataTable, rowIndex, columnIndex);
        // cellValue is the plain cell string, while value is the type-formatted text for display.
        value = CellFormatter.formatCellByType(dataTable, rowIndex, columnIndex, true);
        // TREESELECTINFO holds the tree key and value separated by a comma
        String treeSelect = dataTable.GetColExtendedPropertity(columnIndex, "TREESELECTINFO");
        if (!StringHelper.isNullOrEmpty(treeSelect)) {
            String[] tmp = treeSelect.split(",");
            // Any other part count, such as "a" or "a,b,c", leaves treeKey and treeValue null and
            // quoteColumns empty.
            if (tmp.length == 2) {
                treeKey = tmp[0];
                treeValue = tmp[1];
                String quoteColumn = dataTable.GetColExtendedPropertity(columnIndex, "QUOTECOLUMN");
                if (!StringHelper.isNullOrEmpty(quoteColumn)) {
                    // Example: QUOTECOLUMN "code,name" adds CODE and NAME.
                    Collections.addAll(quoteColumns, quoteColumn.toUpperCase().split(","));
                }
            }
        }

        String hidden = dataTable.GetColExtendedPropertity(columnIndex, "HIDDEN");
        visible = StringHelper.isNullOrEmpty(hidden) || StringHelper.equals(hidden, "1");

        int index = 0;
        String tabVal = dataTable.GetColExtendedPropertity(columnIndex, "TABINDEX");
        if (!TextUtils.isEmpty(tabVal)) {
            // A non-numeric TABINDEX such as "x" is ignored and leaves index at 0.
            try {
                index = Integer.parseInt(tabVal);
            } catch (NumberFormatException e) {

            }
        }
        tabIndex = index;
    }

    /**
     * Follows the same rules as the RCPDataTable constructor, but looks up cell text by column
     * name through BillDataTable's formatValue and formatCell.
     */
    public BillNodeItem(BillDataTable billDataTable, int rowIndex, int columnIndex) {
        this.columnIndex = columnIndex;
        columnName = billDataTable.getColumnName(columnIndex);
        title = billDataTable.getColumnProperty(columnIndex,"TITLE");
        if (TextUtils.isEmpty(title)) {
            title = columnName;
        }
        cellValue = billDataTable.formatValue(rowIndex,columnName,null);
        value = billDataTable.formatCell(rowIndex,columnName);

        String treeSelect = billDataTable.getColumnProperty(columnIndex, "TREESELECTINFO");
        if (!StringHelper.isNullOrEmpty(treeSelect)) {
            String[] tmp = treeSelect.split(",");
            if (tmp.length == 2) {
                treeKey = tmp[0];
                treeValue = tmp[1];
                String quoteColumn = billDataTable.getColumnProperty(columnIndex, "QUOTECOLUMN");
                if (!StringHelper.isNullOrEmpty(quoteColumn)) {
                    Collections.addAll(quoteColumns, quoteColumn.toUpperCase().split(","));
                }
            }
        }

        String hidden = billDataTable.getColumnProperty(columnIndex, "HIDDEN");
        visible = StringHelper.isNullOrEmpty(hidden) || StringHelper.equals(hidden, "1");

        int index = 0;
        String tabVal = billDataTable.getColumnProperty(columnIndex, "TABINDEX");
        if (!TextUtils.isEmpty(tabVal)) {
            try {
                index = Integer.parseInt(tabVal);
            } catch (NumberFormatException e) {

            }
        }
        tabIndex = index;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        TextUtils.writeToParcel(title, dest, flags);
        TextUtils.writeToParcel(value, dest, flags);
        dest.writeString(columnName);
        dest.writeString(cellValue);
        dest.writeString(treeKey);
        dest.writeString(treeValue);
        dest.writeStringList(quoteColumns);
        // visible is stored as 1 or 0 because a Parcel here carries it as an int, and the reading
        // constructor turns only 1 back into true.
        int val = 0;
        if (visible) {
            val = 1;
        }
        dest.writeInt(val);
        dest.writeInt(tabIndex);
        dest.writeInt(columnIndex);
    }
}
