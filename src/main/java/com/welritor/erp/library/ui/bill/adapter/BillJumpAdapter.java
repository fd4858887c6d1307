/*
 * Lists the columns of one row of an RCPDataTable as caption and value entries with a jump marker.
 * loadItems rebuilds the node list from every column of the chosen row, sorted by tab index. It
 * also records in positions the node indexes whose visible flag is false. The count, the items and
 * the ids all go through that positions list, so only those nodes appear. getView binds each node
 * through JumpHolder and shows the jump view only when the node has a tree key.
 */
package com.welritor.erp.library.ui.bill.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welritor.rcp.RCPDataTable;
import com.welritor.erp.library.R;
import com.welritor.erp.library.ui.adapter.SectionWrapperAdapter;
import com.welritor.erp.library.ui.bill.BillNodeItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BillJumpAdapter extends BaseAdapter {

    private Context context;
    /**
     * Maps each list position to an index in nodes. It is rebuilt on every load.
     */
    private final List<Integer> positions = new ArrayList<>();
    private final List<BillNodeItem> nodes = new ArrayList<>();

    public BillJumpAdapter(Context context) {
        this.context = context;
    }

    /**
     * Both lists are cleared first, so a null table or an out-of-range row leaves the adapter
     * empty. The method returns an empty section array in every case.
     */
    private SectionWrapperAdapter.Section[] buildItems(RCPDataTable table, int dataRow) {
        nodes.clear();
        positions.clear();

        List<BillNodeItem> items = new ArrayList<>();
        if (table != null && dataRow >= 0 && dataRow < table.RowsCount()) {
            int columns = table.ColumnsCount();
            for (int col = 0; col < columns; col++) {
                BillNodeItem item = new BillNodeItem(table, dataRow, col);
                items.add(item);
            }
        }
        // Orders nodes by ascending tabIndex. Collections.sort is stable, so columns with equal
        // tab index keep their column order.
        Collections.sort(items, new Comparator<BillNodeItem>() {
            @Override
            public int compare(BillNodeItem o1, BillNodeItem o2) {
                return o1.tabIndex > o2.tabIndex ? 1 : o1.tabIndex < o2.tabIndex ? -1 : 0;
            }
        });
        nodes.addAll(items);

        int nodeCount = nodes.size();
        // Example: sorted nodes with visible flags true, false, false give positions [1, 2], so
        // list position 0 shows nodes.get(1).
        for (int index = 0; index < nodeCount; index++) {
            BillNodeItem item = nodes.get(index);
            if (!item.visible) {
                positions.add(index);
            }
        }
        return new SectionWrapperAdapter.Section[0];
    }

    public BillNodeItem getNode(int position) {
        // Throws IndexOutOfBoundsException for a position beyond the positions list.
        int dataIndex = positions.get(position);
        return nodes.get(dataIndex);
    }

    public SectionWrapperAdapter.Section[] loadItems(RCPDataTable table, int dataRow) {
        return buildItems(table, dataRow);
    }

    @Override
    public int getCount() {
        return positions.size();
    }

    @Override
    public Object getItem(int position) {
        return getNode(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the node's index in the sorted list, not its list position.
        return positions.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.lib_layout_jump_list_item, parent, false);
        }
        JumpHolder.JumpItemViewHolder viewHolder = JumpHolder.holderOf(view);
        BillNodeItem item = getNode(position);
        JumpHolder.bind(viewHolder, item);
        return view;
    }

    public static class JumpHolder {
        public static JumpItemViewHolder holderOf(View convertView) {
            JumpItemViewHolder viewHolder = (JumpItemViewHolder) convertView.getTag();
            if (viewHolder == null) {
                viewHolder = new JumpItemViewHolder();
                viewHolder.captionView = (TextView) convertView.findViewById(R.id.jump_list_item_caption);
                viewHolder.valueView = (TextView) convertView.findViewById(R.id.jump_list_item_value);
                viewHolder.jumpView = convertView.findViewById(R.id.jump_list_item_jump);
                convertView.setTag(viewHolder);
            }
            return viewHolder;
        }

        public static void bind(JumpItemViewHolder viewHolder, BillNodeItem item) {
            viewHolder.captionView.setText(item.title);
            viewHolder.valueView.setText(item.value);
            // An empty or null tree key hides the jump marker while keeping caption and value
            // shown.
            viewHolder.jumpView.setVisibility(TextUtils.isEmpty(item.treeKey) ? View.GONE : View.VISIBLE);
        }

        public static class JumpItemViewHolder {
            public TextView captionView;
            public TextView valueView;
            public View jumpView;
        }
    }
}
