/*
 * Flattens the groups of an Inventory into ListView rows. Each group contributes an optional
 * header row plus ceil(itemCount / displayCols) item rows. RowAdapter counts rows by summing
 * InventoryGroup.rowCount(), and getView walks the groups to find which group and row a position
 * falls in. It then reuses or builds a header or a horizontal LinearLayout of displayCols item
 * views, and binds them through the callbacks. Changing the callbacks or the inventory triggers a
 * full refresh.
 */
package com.welritor.erp.extend.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of groups: each group has an optional header row and its items laid out in rows of
 * displayCols columns. What it shows is described by an Inventory; the views come from the
 * CollectionViewCallbacks.
 */
public class CollectionView extends ListView {

    /**
     * Describes one group. The setters return this for chaining, and incrementItemCount allows the
     * count to be built up item by item.
     */
    public static class InventoryGroup {
        private final int groupId;
        /**
         * Offset added to an item's index in the group to give the dataIndex passed to
         * bindCollectionItemView.
         */
        private int dataIndexStart;
        private String headerLabel = "";
        private boolean showHeader;
        private int displayCols = 1;
        private int itemCount;

        public InventoryGroup(int groupId) {
            this.groupId = groupId;
        }

        public InventoryGroup setDataIndexStart(int dataIndexStart) {
            this.dataIndexStart = dataIndexStart;
            return this;
        }

        public InventoryGroup setHeaderLabel(String headerLabel) {
            this.headerLabel = headerLabel;
            return this;
        }

        public String getHeaderLabel() {
            return headerLabel;
        }

        public InventoryGroup setShowHeader(boolean showHeader) {
            this.showHeader = showHeader;
            return this;
        }

        public InventoryGroup setDisplayCols(int displayCols) {
            // Clamped to at least 1, which keeps the divisions in rowCount and getView from
            // dividing by zero.
            this.displayCols = Math.max(1, displayCols);
            return this;
        }

        public InventoryGroup setItemCount(int itemCount) {
            this.itemCount = itemCount;
            return this;
        }

        public void incrementItemCount() {
            itemCount++;
        }

        int rowCount() {
            // Rounds up. For example, 5 items in 2 columns with a header gives 1 + (5 + 1) / 2 = 4
            // rows, and the last row is half empty.
            return (showHeader ? 1 : 0) + (itemCount + displayCols - 1) / displayCols;
        }
    }

    public static class Inventory {
        private final List<InventoryGroup> groups = new ArrayList<>();

        public void addGroup(InventoryGroup group) {
            groups.add(group);
        }
    }

    private CollectionViewCallbacks callbacks;
    /**
     * Starts empty, so the list shows nothing until updateInventory is called.
     */
    private Inventory inventory = new Inventory();
    private final RowAdapter adapter = new RowAdapter();

    public CollectionView(Context context) {
        this(context, null);
    }

    public CollectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The single RowAdapter is installed once here. Every later change goes through
        // notifyDataSetChanged.
        setAdapter(adapter);
    }

    public void setCollectionAdapter(CollectionViewCallbacks callbacks) {
        this.callbacks = callbacks;
        adapter.notifyDataSetChanged();
    }

    public void updateInventory(Inventory inventory) {
        this.inventory = inventory;
        adapter.notifyDataSetChanged();
    }

    private class RowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reports no rows until callbacks exist, so getView never runs without them.
            if (callbacks == null) {
                return 0;
            }
            int count = 0;
            for (InventoryGroup group : inventory.groups) {
                count += group.rowCount();
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Every row is disabled, so the ListView itself never selects or clicks a row. Item views
         * must handle their own taps.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Subtracts each earlier group's row count. For example, position 5 with groups of 4
            // and 3 rows lands on row 1 of the second group.
            int row = position;
            for (InventoryGroup group : inventory.groups) {
                if (row >= group.rowCount()) {
                    row -= group.rowCount();
                    continue;
                }
                Context context = getContext();
                if (group.showHeader && row == 0) {
                    // A convertView is reused only if its tag matches. Otherwise the callbacks
                    // create a new header, which is then tagged for later reuse.
                    View header = reuse(convertView, "header") ? convertView : callbacks.newCollectionHeaderView(context, parent);
                    header.setTag("header");
                    callbacks.bindCollectionHeaderView(context, header, group.groupId, group.headerLabel);
                    return header;
                }
                // The key includes the group id and the column count, so a row view is recycled
                // only for a row of the same group with the same number of children.
                String key = "group " + group.groupId + "/" + group.displayCols;
                LinearLayout rowView;
                if (reuse(convertView, key)) {
                    rowView = (LinearLayout) convertView;
                } else {
                    rowView = new LinearLayout(context);
                    rowView.setTag(key);
                    for (int i = 0; i < group.displayCols; i++) {
                        // Zero width with weight 1 makes the columns share the row width equally.
                        rowView.addView(callbacks.newCollectionItemView(context, group.groupId, rowView),
                                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                    }
                }
                // Index in the group of the row's first item. For example, row 2 of a group with a
                // header and 2 columns gives (2 - 1) * 2 = 2, covering items 2 and 3.
                int first = (row - (group.showHeader ? 1 : 0)) * group.displayCols;
                for (int i = 0; i < group.displayCols; i++) {
                    View item = rowView.getChildAt(i);
                    int index = first + i;
                    // Cells past the end are made INVISIBLE rather than GONE, so they keep their
                    // space and the filled cells keep the same width as in full rows.
                    item.setVisibility(index < group.itemCount ? VISIBLE : INVISIBLE);
                    if (index < group.itemCount) {
                        callbacks.bindCollectionItemView(context, item, group.groupId, index,
                                group.dataIndexStart + index, null);
                    }
                }
                return rowView;
            }
            // Reached only when position is at least getCount().
            throw new IndexOutOfBoundsException("row " + position);
        }

        private boolean reuse(View convertView, String key) {
            return convertView != null && key.equals(convertView.getTag());
        }
    }
}
