/*
 * Lists one row of a data table as title/value pairs, one list item per visible column. setData
 * stores the table and row, rebuilds the list of visible column indexes and refreshes. getView
 * then maps each list position through that list to a column. It takes the title from the column's
 * TITLE property and the value from the formatted cell.
 */
package com.welritor.erp.chain.ui.pos.relatedsales;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welritor.erp.chain.R;
import com.welritor.erp.library.utils.CellFormatter;
import com.welritor.rcp.RCPDataTable;

import java.util.ArrayList;
import java.util.List;

public class RelatedSalesDetailAdapter extends BaseAdapter {

    private Context context;
    private RCPDataTable table;
    private int row;
    /**
     * Maps list position to table column index, holding only the columns that are not hidden.
     */
    private List<Integer> visibleColumns;
    private boolean showTitles = false;

    public RelatedSalesDetailAdapter(Context context) {
        visibleColumns = new ArrayList<>();
        this.context = context;
    }

    /**
     * Example: four columns, with column 1 marked HIDDEN "1", give [0, 2, 3]; a column without the
     * property is kept.
     */
    private void buildVisibleColumns(RCPDataTable table) {
        visibleColumns.clear();
        int count = table.ColumnNames.size();
        for (int i = 0; i < count; i++) {
            // columns are shown unless their HIDDEN property is "1"
            if (!table.isExistColExtendedPropertyKey(i, "HIDDEN")
                    || !TextUtils.equals(table.GetColExtendedPropertity(i, "HIDDEN"), "1")) {
                visibleColumns.add(i);
            }
        }
    }

    public int getRow() {
        return row;
    }

    /**
     * Translates a list position to a column; with [0, 2, 3], position 1 gives column 2.
     */
    public int getColumnIndex(int position) {
        return visibleColumns.get(position);
    }

    /**
     * Must be called before the list is shown, because getView reads table and row without
     * checking them.
     */
    public void setData(RCPDataTable table, int row, boolean showTitles) {
        this.table = table;
        this.row = row;
        this.showTitles = showTitles;
        buildVisibleColumns(this.table);
        notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    public boolean isShowTitles() {
        return showTitles;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_data_select_detail, parent, false);
        }
        int cursor = getColumnIndex(position);
        DetailHolderFactory.DetailHolder holder = DetailHolderFactory.getHolder(convertView);
        //获取描述性属性TITLE
        holder.title.setText(table.GetColExtendedPropertity(cursor, "TITLE"));
        // The value is formatted according to the column's type, for the selected row.
        holder.value.setText(CellFormatter.formatCellByType(table, row, cursor, true).toString());

        return convertView;
    }

    private static class DetailHolderFactory {

        public static DetailHolder getHolder(View convertView) {
            // Reuses the holder cached in the view tag, so the two text views are looked up once
            // per inflated view.
            DetailHolder holder = (DetailHolder) convertView.getTag();
            if (holder == null) {
                holder = new DetailHolder();
                {
                    holder.title = (TextView) convertView.findViewById(android.R.id.text1);
                    holder.value = (TextView) convertView.findViewById(android.R.id.text2);
                    convertView.setTag(holder);
                }
            }
            return holder;
        }

        public static class DetailHolder {

            public TextView title;
            public TextView value;

        }
    }
}
