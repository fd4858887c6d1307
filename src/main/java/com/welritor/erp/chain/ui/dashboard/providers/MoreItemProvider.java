/*
 * Renders the dashboard's paging row as a TextSettingsCell with a fixed height of 28 and reports
 * taps to a MoreListener. Binding reads the PagingItem. When getPage() is 0 the row shows the
 * collapse text; otherwise it shows a "more" text with that number filled in. getPageCount() is
 * passed as the second argument of setTextAndIcon. Each tap calls onMoreClick with no arguments,
 * so the listener has to keep its own paging state to decide what to expand or collapse.
 */
package com.welritor.erp.chain.ui.dashboard.providers;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.cells.TextSettingsCell;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.ui.dashboard.DashboardViewHolder;
import com.welritor.erp.chain.ui.dashboard.items.PagingItem;

import me.drakeet.multitype.ItemViewProvider;

import rx.functions.Action1;

public class MoreItemProvider extends ItemViewProvider {
    private MoreListener listener;
    /**
     * The label is a provider field, not a per-row field: it is rewritten on every bind and holds
     * only the label of the row bound last.
     */
    private String text;

    protected DashboardViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        TextSettingsCell cell = new TextSettingsCell(parent.getContext());
        cell.setBackgroundResource(R.drawable.list_selector_white);
        cell.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 28.0f));
        return new DashboardViewHolder(cell);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindToggle((DashboardViewHolder) holder, (PagingItem) item);
    }

    public void setListener(MoreListener listener) {
        this.listener = listener;
    }

    protected void bindToggle(DashboardViewHolder holder, final PagingItem item) {
        TextSettingsCell itemView = (TextSettingsCell) holder.itemView;
        int itemCount = item.getPage();
        // For example, getPage() returning 3 gives "更多还有3项", and getPage() returning 0 gives the
        // collapse label instead.
        if (itemCount == 0) {
            text = "点击收起";
        } else {
            text = String.format("更多还有%s项", itemCount);
        }
        itemView.setTextAndIcon(text, item.getPageCount(), true);
        // 0x80000000 is ARGB black at about half opacity, so the text is drawn dimmed on the white
        // selector background.
        itemView.setTextColor(0x80000000);
        itemView.setTextSize(14);
        RxViewAction.clickNoDouble(itemView)
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object aVoid) {
                        if (listener != null) {
                            listener.onMoreClick();
                        }
                    }
                });
    }

    public interface MoreListener {
        void onMoreClick();
    }
}
