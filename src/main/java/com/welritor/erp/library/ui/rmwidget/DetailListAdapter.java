/*
 * Adapter for the detail panel that lists one table row as name and value pairs, one item per
 * column whose HIDDEN extended property is empty or "0". setData stores the table and row,
 * rebuilds the visible-column list and refreshes, so getView relies on setData having run. Item
 * positions map through that list to table columns, and each item's value comes from CellFormatter
 * for that column and row. The multiSelect flag is only stored and returned for the caller.
 */
package com.welritor.erp.library.ui.rmwidget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welritor.erp.library.R;
import com.welritor.erp.library.utils.CellFormatter;
import com.welritor.rcp.RCPDataTable;

import java.util.ArrayList;
import java.util.List;

public class DetailListAdapter extends BaseAdapter {

    private Context context;
    private RCPDataTable table;
    private int row;
    /**
     * Table column indices in table order. For example, with column 1 hidden, positions 0 and 1
     * map to columns 0 and 2.
     */
    private List<Integer> visibleColumns = new ArrayList<>();
    private boolean multiSelect = false;

    public DetailListAdapter(Context context) {
        this.context = context;
    }

    public int getRow() {
        return this.row;
    }

    public int getColumnIndex(int position) {
        return visibleColumns.get(position);
    }

    public void setData(RCPDataTable table, int row, boolean multiSelect) {
        this.table = table;
        this.row = row;
        this.multiSelect = multiSelect;
        loadVisibleColumns(this.table);
        notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Cleared and rebuilt on every setData, so a new table never keeps the old table's columns.
     */
    private void loadVisibleColumns(RCPDataTable table) {
        visibleColumns.clear();
        int colCount = table.ColumnNames.size();
        for (int col = 0; col < colCount; col++) {
            String hidden = table.GetColExtendedPropertity(col, "HIDDEN");
            if (TextUtils.isEmpty(hidden) || TextUtils.equals(hidden, "0")) {
                visibleColumns.add(col);
            }
        }
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    @Override
    public int getCount() {
        return this.visibleColumns == null ? 0 : this.visibleColumns.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(this.context);
            convertView = layoutInflater.inflate(R.layout.list_item_data_select_detail, parent, false);
        }

        int col = getColumnIndex(position);
        ViewHolderFactory.ViewHolder holder = ViewHolderFactory.getViewHolder(convertView);
        String columnName = table.GetColumnName(col);
        String value = CellFormatter.formatCellByColumn(table, row, columnName);
        holder.title.setText(columnName);
        holder.subtitle.setText(value);
        return convertView;
    }

    private static class ViewHolderFactory {

        public static class ViewHolder {
            public TextView title;
            public TextView subtitle;
        }

        /**
         * The text1 and text2 views are found once per item view and then cached in its tag, so
         * recycled views skip the lookups.
         */
        public static ViewHolder getViewHolder(View view) {
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.title = (TextView) view.findViewById(android.R.id.text1);
                holder.subtitle = (TextView) view.findViewById(android.R.id.text2);
                view.setTag(holder);
            }
            return holder;
        }
    }

}
