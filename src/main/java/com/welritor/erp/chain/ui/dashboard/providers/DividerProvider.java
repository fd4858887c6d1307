/*
 * Supplies the MultiType adapter with a full-width divider row: onCreateViewHolder delegates to
 * createView, which wraps a new DividerSectionCell in a DashboardViewHolder, and onBindViewHolder
 * casts the item to EmptyItem and passes it to bindView.
 */
package com.welritor.erp.chain.ui.dashboard.providers;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.cells.DividerSectionCell;
import com.welritor.erp.chain.ui.dashboard.DashboardViewHolder;
import com.welritor.erp.chain.ui.dashboard.items.EmptyItem;

import me.drakeet.multitype.ItemViewProvider;

public class DividerProvider extends ItemViewProvider {

    protected DashboardViewHolder createView(final LayoutInflater inflater, ViewGroup parent) {
        final DividerSectionCell cell = new DividerSectionCell(parent.getContext());
        cell.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        return new DashboardViewHolder(cell);
    }

    /**
     * The divider takes nothing from the item, so binding leaves the cell as created; the cast in
     * onBindViewHolder still throws ClassCastException if a non-EmptyItem reaches this provider.
     */
    protected void bindView(final DashboardViewHolder holder, EmptyItem item) {

    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindView((DashboardViewHolder) holder, (EmptyItem) item);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(final LayoutInflater inflater, ViewGroup parent) {
        return createView(inflater, parent);
    }
}
