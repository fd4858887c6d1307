/*
 * Renders a target-task row on a plain white background by handing the target object from a
 * TaskTargetItem to CRMTargetTaskCell. The row has no click handling. The cell is built once per
 * holder in createView and refilled on each bind.
 */
package com.welritor.erp.chain.ui.dashboard.providers;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.ui.cells.CRMTargetTaskCell;
import com.welritor.erp.chain.ui.dashboard.DashboardViewHolder;
import com.welritor.erp.chain.ui.dashboard.items.TaskTargetItem;

import me.drakeet.multitype.ItemViewProvider;

public class TargetTaskProvider extends ItemViewProvider {

    protected DashboardViewHolder createView(final LayoutInflater inflater, ViewGroup parent) {
        final CRMTargetTaskCell cell = new CRMTargetTaskCell(parent.getContext());
        cell.setBackgroundColor(0xffffffff);
        cell.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        return new DashboardViewHolder(cell);
    }

    protected void bindView(final DashboardViewHolder holder, final TaskTargetItem item) {
        final CRMTargetTaskCell cell = (CRMTargetTaskCell) holder.itemView;
        // The target is passed to the cell as returned, with no null check or conversion in this
        // provider.
        cell.setValue(item.getTarget());
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindView((DashboardViewHolder) holder, (TaskTargetItem) item);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(final LayoutInflater inflater, ViewGroup parent) {
        return createView(inflater, parent);
    }
}
