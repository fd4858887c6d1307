/*
 * Renders one KPI row from a KpiItem, showing its name, a styled value and a description, and
 * reports taps back with the item. bindView chooses the value text: an empty or null value becomes
 * a faded placeholder, and any other value is shown bold. The result goes to KPICell.setValue
 * together with the name and description.
 */
package com.welritor.erp.chain.ui.dashboard.providers;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.utils.TextSpannableStringUtils;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.ui.cells.KPICell;
import com.welritor.erp.chain.ui.dashboard.DashboardViewHolder;
import com.welritor.erp.chain.ui.dashboard.items.KpiItem;

import me.drakeet.multitype.ItemViewProvider;

import rx.functions.Action1;

public class KpiProvider extends ItemViewProvider {

    /**
     * Set only by the constructor and may be null, which turns taps into no-ops.
     */
    private OnKpiClickListener listener;

    public KpiProvider(OnKpiClickListener listener) {
        this.listener = listener;
    }

    protected DashboardViewHolder createView(final LayoutInflater inflater, ViewGroup parent) {
        final KPICell cell = new KPICell(parent.getContext());
        cell.setBackgroundResource(R.drawable.list_selector_white);
        cell.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        return new DashboardViewHolder(cell);
    }

    protected void bindView(final DashboardViewHolder holder, final KpiItem item) {
        final KPICell cell = (KPICell) holder.itemView;
        SpannableString spannableString;
        // TextUtils.isEmpty is true for both null and zero-length text, so either shows the
        // placeholder at alpha 0x60; a value such as "1200" is instead shown bold over its full
        // length.
        if (TextUtils.isEmpty(item.value)) {
            spannableString = new SpannableString("暂无数据");
            TextSpannableStringUtils.setForegroundColorSpan(spannableString, 0x60000000, 0, spannableString.length());
        } else {
            spannableString = new SpannableString(item.value);
            TextSpannableStringUtils.setStyleSpan(spannableString, Typeface.BOLD, 0, spannableString.length());
        }
        // The trailing true is passed to the cell the same way for every item.
        cell.setValue(item.name, spannableString, item.description, true);

        RxViewAction.clickNoDouble(cell).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                if (listener != null) {
                    // Passes the item captured when this row was bound.
                    listener.onItemClick(item);
                }
            }
        });
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindView((DashboardViewHolder) holder, (KpiItem) item);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(final LayoutInflater inflater, ViewGroup parent) {
        return createView(inflater, parent);
    }

    public interface OnKpiClickListener {
        void onItemClick(KpiItem item);
    }
}
