/*
 * Lists the visible columns of one table row as caption/value cells, for a detail view of a single
 * record. bindData stores the table and row, rebuilds the list of visible column indexes and
 * refreshes. Each list position then maps through that list to a table column. Until bindData runs
 * the list is empty, so no cell is bound against a null table.
 */
package com.welritor.erp.library.ui.components;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.welritor.rcp.RCPDataTable;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.library.common.CellFormatter;
import com.welritor.erp.library.ui.cells.CaptionValueCell;

import java.util.ArrayList;
import java.util.List;

public class DataSelectDetailAdapter extends RecyclerView.Adapter {
    private Context context;
    private RCPDataTable dataTable;
    private int parentIndex;

    private List<Integer> columnIndexes = new ArrayList<>();
    private boolean selected = false;

    private DataSelectDetailCustomDelegate customDelegate;

    public DataSelectDetailAdapter(Context context) {
        this.context = context;
    }

    private String normalizeName(String text) {
        return TextUtils.isEmpty(text) ? "" : stripTrailingHashes(text);
    }

    /**
     * A column is skipped when its HIDDEN property is set to anything but "0". So "1" hides it,
     * while a missing, empty or "0" value keeps it. Indexes stay in table order.
     */
    private void collectVisibleColumns(RCPDataTable dataTable) {
        columnIndexes.clear();
        int count = dataTable.ColumnNames.size();
        for (int pos = 0; pos < count; pos++) {
            String hidden = dataTable.GetColExtendedPropertity(pos, "HIDDEN");
            if (!TextUtils.isEmpty(hidden) && !TextUtils.equals(hidden, "0")) {
                continue;
            }
            columnIndexes.add(pos);
        }
    }

    /**
     * Removes trailing hashes one at a time: "Qty###" becomes "Qty", and "###" becomes "".
     */
    private String stripTrailingHashes(String text) {
        if (!TextUtils.isEmpty(text) && text.endsWith("#")) {
            return stripTrailingHashes(text.substring(0, text.length() - 1));
        }
        return text;
    }

    public void bindData(RCPDataTable dataTable, int parentIndex, boolean selected) {
        this.dataTable = dataTable;
        this.parentIndex = parentIndex;
        // selected is only stored here and read back through isSelected.
        this.selected = selected;
        collectVisibleColumns(this.dataTable);
        notifyDataSetChanged();
    }

    public RCPDataTable getBindData() {
        return dataTable;
    }

    public int getColumnIndex(int position) {
        return columnIndexes.get(position);
    }

    @Override
    public int getItemCount() {
        return columnIndexes == null ? 0 : columnIndexes.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getParentIndex() {
        return parentIndex;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.itemView instanceof CaptionValueCell) {
            CaptionValueCell view = (CaptionValueCell) holder.itemView;
            // The position is a list index, not a table column, so it goes through columnIndexes.
            // The value is looked up by the raw column name, while the caption shows the name
            // without hashes.
            int colIndex = getColumnIndex(position);
            String colName = dataTable.GetColumnName(colIndex);
            String value = CellFormatter.getDisplayValue(dataTable, parentIndex, colName);
            view.setData(normalizeName(colName), value, true);

            // Runs after the default setData so the delegate can override what it set.
            if (customDelegate != null) {
                customDelegate.onCustomCell(view, dataTable, parentIndex, colIndex);
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same cell type, with 16-size text and multi-line values.
        CaptionValueCell cell = new CaptionValueCell(parent.getContext());
        cell.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        cell.setCaptionTextSize(16);
        cell.setValueTextSize(16);
        cell.setMultilineValue(true);
        return new DataSelectAdapter.Holder(cell);
    }

    public void setCustomDelegate(DataSelectDetailCustomDelegate customDelegate) {
        this.customDelegate = customDelegate;
    }
}
