/*
 * Renders a today-activity row from a TodayActionItem and opens its web content on tap. bindView
 * reads the wrapped TodayActionEntity. When it is present, the caption and getPicter() value go
 * into TodayActivityCell, the cell is made clickable, and a click action calls
 * TodayActionEntity.openWebContent with the Context given at construction.
 */
package com.welritor.erp.chain.ui.dashboard.providers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.db.entity.TodayActionEntity;
import com.welritor.erp.chain.ui.cells.TodayActivityCell;
import com.welritor.erp.chain.ui.dashboard.DashboardViewHolder;
import com.welritor.erp.chain.ui.dashboard.items.TodayActionItem;

import me.drakeet.multitype.ItemViewProvider;

import rx.functions.Action1;

public class TodayActivityProvider extends ItemViewProvider {

    /**
     * Only used to open web content from the click handler.
     */
    private Context context;

    public TodayActivityProvider(Context context) {
        this.context = context;
    }

    protected DashboardViewHolder createView(final LayoutInflater inflater, ViewGroup parent) {
        final TodayActivityCell cell = new TodayActivityCell(parent.getContext());
        cell.setBackgroundResource(R.drawable.list_selector_white);
        cell.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        return new DashboardViewHolder(cell);
    }

    protected void bindView(final DashboardViewHolder holder, final TodayActionItem item) {
        final TodayActivityCell cell = (TodayActivityCell) holder.itemView;
        final TodayActionEntity action = item.action;
        // With a null action this bind sets nothing on the cell and subscribes no click.
        if (action != null) {
            cell.setValue(action.getCaption(), action.getPicter(), true);
            // Clickability is set only for rows that have an action, alongside the click
            // subscription.
            cell.setClickable(true);
            RxViewAction.clickNoDouble(cell)
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            // The entity captured at bind time is opened, not whatever the item
                            // holds when tapped.
                            TodayActionEntity.openWebContent(context, action);
                        }
                    });
        }
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindView((DashboardViewHolder) holder, (TodayActionItem) item);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(final LayoutInflater inflater, ViewGroup parent) {
        return createView(inflater, parent);
    }

}
