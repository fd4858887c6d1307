/*
 * RecyclerView adapter for bill nodes shown as cards with a caption, a value and a navigation
 * marker. setItems copies the given items, sorts them by tabIndex and rebuilds visibleIndexes,
 * which maps each adapter position to an index in the sorted items. getItemCount and getItem both
 * go through that mapping. Nodes with a treeKey show the marker and get a click listener, while
 * the others hide it.
 */
package com.welritor.erp.library.ui.bill;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welritor.erp.library.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BillNodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Caches the card's caption, value and nav views; the whole card is the click target.
     */
    public static class NodeViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        View clickTarget;
        TextView captionView;
        TextView valueView;
        View navView;

        public NodeViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            clickTarget = itemView;
            captionView = (TextView) itemView.findViewById(R.id.caption);
            valueView = (TextView) itemView.findViewById(R.id.value);
            navView = itemView.findViewById(R.id.nav);
        }
    }


    private final ArrayList<BillNodeItem> items = new ArrayList<>();
    /**
     * Maps adapter positions to indexes in items and is rebuilt after sorting on every setItems,
     * so the indexes refer to the sorted order.
     */
    private final ArrayList<Integer> visibleIndexes = new ArrayList<>();


    /**
     * position is an adapter position, not an index into items.
     */
    public BillNodeItem getItem(int position) {
        int index = visibleIndexes.get(position);
        return items.get(index);
    }

    /**
     * A null or empty list clears the adapter. Collections.sort is stable, so items with equal
     * tabIndex keep their given order.
     */
    public void setItems(ArrayList<BillNodeItem> values) {
        items.clear();
        if (values != null && values.size() > 0) {
            items.addAll(values);
        }

        Collections.sort(items, new Comparator<BillNodeItem>() {
            @Override
            public int compare(BillNodeItem lhs, BillNodeItem rhs) {
                // Sorts ascending by tabIndex; comparing directly instead of subtracting cannot
                // overflow int.
                return (lhs.tabIndex > rhs.tabIndex) ? 1 : ((lhs.tabIndex < rhs.tabIndex) ? -1 : 0);
            }
        });
        visibleIndexes.clear();
        int count = items.size();
        for (int i = 0; i < count; i++) {
            if (!items.get(i).visible) {
                visibleIndexes.add(i);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return visibleIndexes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NodeViewHolder viewHolder = (NodeViewHolder) holder;
        BillNodeItem node = getItem(position);
        viewHolder.captionView.setText(node.title);
        viewHolder.valueView.setText(node.value);
        if (TextUtils.isEmpty(node.treeKey)) { // 不可点
            // INVISIBLE keeps the marker's space so captions stay aligned. Clearing the listener
            // removes one that a recycled holder may still carry from a clickable node.
            viewHolder.navView.setVisibility(View.INVISIBLE);
            viewHolder.clickTarget.setOnClickListener(null);
        } else {
            viewHolder.navView.setVisibility(View.VISIBLE);
            viewHolder.clickTarget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView adds the view itself.
        View cardView = inflater.inflate(R.layout.card_bill_node, parent, false);
        return new NodeViewHolder(cardView);
    }

}
