/*
 * Renders a text tag row. createView wraps a TextTagCell with a white list selector background,
 * and bindView puts the TextItem's value into it with the flag true. No click action is subscribed
 * here.
 */
package com.welritor.erp.chain.ui.dashboard.providers;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.ui.cells.TextTagCell;
import com.welritor.erp.chain.ui.dashboard.DashboardViewHolder;
import com.welritor.erp.chain.ui.dashboard.items.TextItem;

import me.drakeet.multitype.ItemViewProvider;

public class TextTagProvider extends ItemViewProvider {

    protected DashboardViewHolder createView(final LayoutInflater inflater, ViewGroup parent) {
        final TextTagCell cell = new TextTagCell(parent.getContext());
        // The background does not depend on the item, so it is set once per created cell rather
        // than on every bind.
        cell.setBackgroundResource(R.drawable.list_selector_white);
        cell.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        return new DashboardViewHolder(cell);
    }

    protected void bindView(final DashboardViewHolder holder, final TextItem item) {
        final TextTagCell cell = (TextTagCell) holder.itemView;
        // The value goes in unchanged; an item that is not a TextItem fails at the cast in
        // onBindViewHolder before this runs.
        cell.setValue(item.value, true);
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindView((DashboardViewHolder) holder, (TextItem) item);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(final LayoutInflater inflater, ViewGroup parent) {
        return createView(inflater, parent);
    }
}
