/*
 * Supplies full-width TextInfoCell views for SelectableItem entries from the dashboard items
 * package. onCreateViewHolder builds the cell, and onBindViewHolder casts the item and shows its
 * text.
 */
package com.welritor.erp.chain.ui.member.providers;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.cells.TextInfoCell;
import com.welritor.erp.chain.ui.dashboard.items.SelectableItem;
import com.welritor.erp.chain.ui.member.MemberViewHolder;

import me.drakeet.multitype.ItemViewProvider;

public class TextInfoProvider extends ItemViewProvider {
    protected MemberViewHolder buildViewHolder(LayoutInflater inflater, ViewGroup parent) {
        TextInfoCell cell=new TextInfoCell(parent.getContext());
        cell.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        return new MemberViewHolder(cell);
    }

    /**
     * Copies item.text into the cell; nothing else of the item is read here.
     */
    protected void bindText(MemberViewHolder holder, SelectableItem item) {
        TextInfoCell cell= (TextInfoCell) holder.itemView;
        cell.setText(item.text);
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object o) {
        // The casts assume this provider only receives SelectableItem objects; any other item
        // would throw ClassCastException.
        bindText((MemberViewHolder) holder, (SelectableItem) o);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return buildViewHolder(inflater, parent);
    }
}
