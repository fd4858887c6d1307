/*
 * Turns the first row of an RCPDataTable into caption/value pairs, one per column, and shows them
 * in a two-line list. setData rebuilds both lists and then notifies the ListView. Columns marked
 * hidden stay in items but are left out of visibleIndexes, which maps each list position to the
 * index of its item. getCount, getItemAt and getView all go through that mapping, and each row
 * view keeps a ViewHolder in its tag.
 */
package com.welritor.erp.chain.ui.pos.sellpackages;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welritor.erp.chain.R;
import com.welritor.erp.library.model.CaptionValueItem;
import com.welritor.erp.library.utils.DataTableFormatter;
import com.welritor.rcp.RCPDataTable;

import java.util.ArrayList;
import java.util.List;

public class CaptionValueAdapter extends BaseAdapter {
    /**
     * Every column of the last table passed to setData, in column order, whether hidden or not.
     */
    private final List<CaptionValueItem> items = new ArrayList<>();
    /**
     * Indexes into items for the visible entries only, in ascending order; list position p shows
     * items.get(visibleIndexes.get(p)).
     */
    private final List<Integer> visibleIndexes = new ArrayList<>();
    /**
     * Stored by setData and only read back through getSelectedIndex; nothing here uses it for
     * drawing.
     */
    private int selectedIndex;
    private boolean showAll = false;
    private Context context;

    public CaptionValueAdapter(Context context) {
        this.context = context;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Position is a list position, not a column index: with columns A (hidden), B, C,
     * visibleIndexes is [1, 2], so position 0 returns B.
     */
    public CaptionValueItem getItemAt(int position) {
        return items.get(visibleIndexes.get(position));
    }

    /**
     * Clears both lists first, so a null or empty table leaves the adapter with no rows while the
     * new selectedIndex and showAll are still stored.
     */
    public void setData(RCPDataTable table, int selectedIndex, boolean showAll) {
        items.clear();
        visibleIndexes.clear();
        if ((table != null) && (table.RowsCount() > 0)) {
            final int ColsCount = table.ColumnNames.size();
            // Only row 0 is read; each column becomes one item.
            for (int i = 0; i < ColsCount; i++) {
                String hiddenStr = null;
                if (table.isExistColExtendedPropertyKey(i, "HIDDEN")) {
                    hiddenStr = table.GetColExtendedPropertity(i, "HIDDEN");
                }
                // An absent, empty or "0" HIDDEN value means visible, and any other value means
                // hidden, so "1" hides the column.
                boolean hidden = TextUtils.isEmpty(hiddenStr) || TextUtils.equals(hiddenStr, "0") ? false : true;
                CaptionValueItem item = new CaptionValueItem(table.GetColumnName(i), DataTableFormatter.getCellText(table, 0, i, true), hidden);
                items.add(item);
                if (!item.isHidden()) {
                    // items.size() - 1 is the index of the item just added.
                    visibleIndexes.add(items.size() - 1);
                }
            }
        }
        this.selectedIndex = selectedIndex;
        this.showAll = showAll;
        notifyDataSetChanged();

    }
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    public boolean isShowAll() {
        return showAll;
    }

    @Override
    public int getCount() {
        // The count of visible columns, not of all columns, so hidden ones never get a list row.
        return visibleIndexes == null ? 0 : visibleIndexes.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no recycled view is given; a recycled view already carries its
            // holder in its tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_data_select_detail, parent, false);
        }
        CaptionValueItem item = getItemAt(position);

        ViewHolders.ViewHolder holder = ViewHolders.getHolder(convertView);
        holder.captionView.setText(item.caption);
        holder.valueView.setText(item.value);
        return convertView;
    }

    static class ViewHolders {
        /**
         * Looks up the two TextViews once per row view and caches them in the view's tag, so later
         * binds skip findViewById.
         */
        public static ViewHolder getHolder(View view) {
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.captionView = (TextView) view.findViewById(android.R.id.text1);
                holder.valueView = (TextView) view.findViewById(android.R.id.text2);
                view.setTag(holder);
            }
            return holder;
        }

        public static class ViewHolder {
            public TextView captionView;
            public TextView valueView;
        }
    }
}
