/*
 * Renders a group header row sized and styled per item, and reports taps as the item's index. The
 * listener is attached after construction through setListener. Each bind copies kind, width and
 * height into the cell's style, sets its label and key, then subscribes a click that forwards
 * item.index.
 */
package com.welritor.erp.chain.ui.dashboard.providers;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.ui.cells.GroupHeaderCell;
import com.welritor.erp.chain.ui.dashboard.DashboardViewHolder;
import com.welritor.erp.chain.ui.dashboard.items.SizedItem;

import me.drakeet.multitype.ItemViewProvider;

import rx.functions.Action1;

public class GroupHeaderProvider extends ItemViewProvider {

    /**
     * Null until setListener is called; taps before that are ignored.
     */
    private OnGroupHeaderClickListener listener;

    protected DashboardViewHolder createView(final LayoutInflater inflater, ViewGroup parent) {
        final GroupHeaderCell cell = new GroupHeaderCell(parent.getContext());
        cell.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        return new DashboardViewHolder(cell);
    }

    /**
     * Click handlers read this field when tapped, so a listener set later still receives clicks
     * from rows bound earlier.
     */
    public void setListener(OnGroupHeaderClickListener listener) {
        this.listener = listener;
    }

    protected void bindView(final DashboardViewHolder holder, final SizedItem item) {
        final GroupHeaderCell cell = (GroupHeaderCell) holder.itemView;
        cell.setStyle(item.kind, item.width, item.height);
        cell.setValue(item.label, item.key);

        RxViewAction.clickNoDouble(cell).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                if (listener != null) {
                    // Only the index is reported, so the listener must map it back to its own
                    // data.
                    listener.onItemClick(item.index);
                }
            }
        });
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindView((DashboardViewHolder) holder, (SizedItem) item);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(final LayoutInflater inflater, ViewGroup parent) {
        return createView(inflater, parent);
    }

    public interface OnGroupHeaderClickListener {
        void onItemClick(int index);
    }
}
