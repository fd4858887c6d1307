/*
 * Supplies full-width HeaderCell views for HeaderItem entries. onCreateViewHolder builds the cell
 * wrapped in a MemberViewHolder, and onBindViewHolder casts the item and shows its title.
 */
package com.welritor.erp.chain.ui.member.providers;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.cells.HeaderCell;
import com.welritor.erp.chain.ui.member.MemberViewHolder;
import com.welritor.erp.chain.ui.member.items.HeaderItem;

import me.drakeet.multitype.ItemViewProvider;

public class HeaderProvider extends ItemViewProvider {
    protected MemberViewHolder buildViewHolder(LayoutInflater inflater, ViewGroup parent) {
        HeaderCell headerCell = new HeaderCell(parent.getContext());
        headerCell.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        return new MemberViewHolder(headerCell);
    }

    /**
     * Sets the color to half-transparent black on every bind, before the title text, so a reused
     * cell keeps the same look.
     */
    protected void bindHeader(MemberViewHolder holder, HeaderItem item) {
        HeaderCell cell = (HeaderCell) holder.itemView;
        cell.setTextColor(0x80000000);
        cell.setText(item.title);
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object o) {
        // The casts assume this provider only receives HeaderItem objects; any other item would
        // throw ClassCastException.
        bindHeader((MemberViewHolder) holder, (HeaderItem) o);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return buildViewHolder(inflater, parent);
    }
}
