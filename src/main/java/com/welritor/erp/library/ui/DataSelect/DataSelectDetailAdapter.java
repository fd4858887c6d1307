/*
 * Lists the columns of one table row as name/value pairs for the detail panel. setData stores the
 * table, the row index and the mark flag, rebuilds the list of visible column indices and
 * refreshes the view. getView then maps each list position to a column through that list. Columns
 * whose HIDDEN extended property is anything other than empty or "0" are left out.
 */
package com.welritor.erp.library.ui.DataSelect;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welritor.rcp.RCPDataTable;
import com.welritor.erp.library.R;
import com.welritor.erp.library.common.CellFormatter;

import java.util.ArrayList;
import java.util.List;

public class DataSelectDetailAdapter extends BaseAdapter {
    private List<Integer> visibleColumns = new ArrayList<>();
    /**
     * Whether the shown row was already checked in the main list; DataSelectBaseFragment reads it
     * to choose between marking and unmarking.
     */
    private boolean markEnabled = false;
    private Context context;
    private RCPDataTable table;
    /**
     * Row index in the table, used by getView for every column's value.
     */
    private int selectedRow;

    public DataSelectDetailAdapter(Context context) {
        this.context = context;
    }

    /**
     * Example: three columns with HIDDEN values null, "1" and "0" give visible indices [0, 2].
     */
    private void computeVisibleColumns(RCPDataTable table) {
        visibleColumns.clear();
        int count = table.ColumnNames.size();
        for (int column = 0; column < count; column++) {
            String value = table.GetColExtendedPropertity(column, "HIDDEN");
            if (TextUtils.isEmpty(value) || TextUtils.equals(value, "0")) {
                visibleColumns.add(column);
            }
        }
    }

    public int getSelectedRow() {
        return selectedRow;
    }

    public int getColumnIndex(int position) {
        return visibleColumns.get(position);
    }

    public void setData(RCPDataTable table, int selectedRow, boolean markEnabled) {
        this.table = table;
        this.selectedRow = selectedRow;
        this.markEnabled = markEnabled;
        computeVisibleColumns(this.table);
        notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    public boolean isMarkEnabled() {
        return markEnabled;
    }

    @Override
    public int getCount() {
        return visibleColumns == null ? 0 : visibleColumns.size();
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
            LayoutInflater vi = LayoutInflater.from(context);
            convertView = vi.inflate(R.layout.list_item_data_select_detail, parent, false);
        }
        // Converts the list position to a real column index, then reads that column's name and the
        // display value of selectedRow.
        final int realRow = getColumnIndex(position);
        // The holder caches both text views in the view's tag, so recycled views skip
        // findViewById.
        ViewHolderFactory.ViewHolder viewHolder = ViewHolderFactory.getHolder(convertView);
        String name = table.GetColumnName(realRow);
        String value = CellFormatter.getDisplayValue(table, selectedRow, name);
        viewHolder.title.setText(name);
        viewHolder.subtitle.setText(value);
        return convertView;
    }

    private static class ViewHolderFactory {
        public static ViewHolder getHolder(View view) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) view.findViewById(android.R.id.text1);
                viewHolder.subtitle = (TextView) view.findViewById(android.R.id.text2);
                view.setTag(viewHolder);
            }
            return viewHolder;
        }

        public static class ViewHolder {
            public TextView title;
            public TextView subtitle;
        }
    }
}
