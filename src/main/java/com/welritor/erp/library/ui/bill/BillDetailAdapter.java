/*
 * Lists one table row as caption and value pairs, one list item per column. setData stores the
 * table and row and takes the column order from TableCellUtils.getTabOrder. getView maps a
 * position to a column index through that order and reads the column's TITLE property as the
 * caption. It formats the cell as the value and binds both through a view holder cached in the
 * item view's tag. getCount returns 0 until setData has supplied a column order.
 */
package com.welritor.erp.library.ui.bill;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welritor.erp.library.R;
import com.welritor.erp.library.utils.TableCellUtils;
import com.welritor.rcp.RCPDataTable;

import java.util.ArrayList;

public class BillDetailAdapter extends BaseAdapter {
    /**
     * Column indexes in display order; list position i shows table column columnIndexes.get(i).
     */
    private ArrayList<Integer> columnIndexes;
    private Context context;
    private RCPDataTable table;
    private int rowIndex = 0;

    public BillDetailAdapter(Context context) {
        this.context = context;
    }

    public int getColumnIndex(int position) {
        return columnIndexes != null && columnIndexes.size() >= position ? columnIndexes.get(position) : -1;
    }

    public void setData(RCPDataTable table, int rowIndex) {
        this.table = table;
        this.rowIndex = rowIndex;
        this.columnIndexes = TableCellUtils.getTabOrder(this.table, false);

    }

    @Override
    public int getCount() {
        // A negative row index hides every item.
        if (rowIndex < 0 || columnIndexes == null) {
            return 0;
        }
        return columnIndexes.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (columnIndexes == null) {
            return -1;
        }
        // The item id is the table column index, not the list position.
        return columnIndexes.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_billtemplatedetail_listtab, parent, false);
        }

        RowViewHolders.RowViewHolder holder = RowViewHolders.getViewHolder(convertView);
        RowViewHolders.bindHolder(holder, table.ColumnExtendedPropertites.get(getColumnIndex(position)).get("TITLE"), TableCellUtils.getCellDisplay(table, rowIndex, getColumnIndex(position)));

        return convertView;
    }

    public static class RowViewHolders {

        /**
         * The holder is created once per inflated view and kept as its tag, so recycled views skip
         * the findViewById lookups.
         */
        public static RowViewHolder getViewHolder(View view) {

            RowViewHolder holder = (RowViewHolder) view.getTag();
            if (holder == null) {
                holder = new RowViewHolder();
                holder.caption = (TextView) view.findViewById(R.id.listitem_billtemplatedetail_listtab_caption);
                holder.value = (TextView) view.findViewById(R.id.listitem_billtemplatedetail_listtab_value);
                view.setTag(holder);
            }
            return holder;

        }

        public static void bindHolder(RowViewHolder holder, String caption, String value) {
            holder.caption.setText(caption);
            holder.value.setText(value);
        }

        public static class RowViewHolder {
            public TextView caption;
            public TextView value;
        }
    }
}
