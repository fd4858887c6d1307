/*
 * Read-only list adapter that shows ReportInfoItem label/value pairs in SplitTextRowCell rows.
 * setItems replaces the whole content and refreshes the list, and every row is disabled.
 */
package com.welritor.erp.library.ui.report;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welritor.erp.library.ui.cells.SplitTextRowCell;

import java.util.ArrayList;

public class ReportItemAdapter extends BaseAdapter {

    public static class ReportInfoItem {
        public String label;
        /**
         * The value is held as a CharSequence, although the constructor only accepts a String.
         */
        public CharSequence value;

        public ReportInfoItem(String label, String value) {
            this.label = label;
            this.value = value;
        }
    }

    private Context context;
    private ArrayList<ReportInfoItem> items;

    public ReportItemAdapter(Context context) {
        this.items = new ArrayList<ReportInfoItem>();
        this.context = context;
    }

    @Override
    public int getCount() {
        // The constructor always creates items, so the null check is only a guard.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return getInfo(i);
    }

    public ReportInfoItem getInfo(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int i) {
        // Every row reports as disabled, so rows cannot be clicked or selected.
        return false;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;
        // A recycled view is cast without a check; that works because this adapter only ever
        // creates SplitTextRowCell rows.
        if (v == null) {
            v = new SplitTextRowCell(context, true);
        }
        SplitTextRowCell cell = (SplitTextRowCell) v;

        ReportInfoItem item = getInfo(i);
        cell.setData(item.label, item.value, true);

        return v;
    }

    /**
     * The rows are copied into the adapter's own list, so later changes to the caller's list do
     * not show. A null list makes addAll throw.
     */
    public void setItems(ArrayList<ReportInfoItem> datas) {
        items.clear();
        items.addAll(datas);
        notifyDataSetChanged();
    }
}
