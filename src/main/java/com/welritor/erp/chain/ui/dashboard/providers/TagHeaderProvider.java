/*
 * Renders a tag header row with a list selector background and reports taps by index. bindView
 * passes the LabeledItem's kind, label and key to TagHeaderCell.setValue. It then subscribes a
 * click that forwards item.index to OnTagHeaderClickListener, which is attached through
 * setListener after construction.
 */
package com.welritor.erp.chain.ui.dashboard.providers;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.ui.cells.TagHeaderCell;
import com.welritor.erp.chain.ui.dashboard.DashboardViewHolder;
import com.welritor.erp.chain.ui.dashboard.items.LabeledItem;

import me.drakeet.multitype.ItemViewProvider;

import rx.functions.Action1;

public class TagHeaderProvider extends ItemViewProvider {

    /**
     * Starts null; until setListener runs, taps on bound rows do nothing.
     */
    private OnTagHeaderClickListener listener;

    protected DashboardViewHolder createView(final LayoutInflater inflater, ViewGroup parent) {
        final TagHeaderCell cell = new TagHeaderCell(parent.getContext());
        cell.setBackgroundResource(R.drawable.list_selector);
        cell.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        return new DashboardViewHolder(cell);
    }

    /**
     * Click handlers read this field when tapped, so replacing it also redirects clicks from rows
     * bound earlier.
     */
    public void setListener(OnTagHeaderClickListener listener) {
        this.listener = listener;
    }

    protected void bindView(final DashboardViewHolder holder, final LabeledItem item) {
        final TagHeaderCell cell = (TagHeaderCell) holder.itemView;
        // All three values come straight from the item with no checks here.
        cell.setValue(item.kind, item.label, item.key);

        RxViewAction.clickNoDouble(cell).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                if (listener != null) {
                    // Only the index leaves this provider; the listener must resolve it against
                    // its own list.
                    listener.onItemClick(item.index);
                }
            }
        });
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindView((DashboardViewHolder) holder, (LabeledItem) item);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(final LayoutInflater inflater, ViewGroup parent) {
        return createView(inflater, parent);
    }

    public interface OnTagHeaderClickListener {
        void onItemClick(int index);
    }
}
