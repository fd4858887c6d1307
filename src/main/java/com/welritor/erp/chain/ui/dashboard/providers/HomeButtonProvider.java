/*
 * Renders a bordered, full-width button row whose caption comes from a TitleItem and whose taps
 * call a no-argument listener. createView sets the border drawable and layout values once per
 * cell. bindView sets the text, a half-transparent black colour and a 16 dip size on every bind
 * before wiring the click.
 */
package com.welritor.erp.chain.ui.dashboard.providers;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.ui.cells.HomeEditBtnCell;
import com.welritor.erp.chain.ui.dashboard.DashboardViewHolder;
import com.welritor.erp.chain.ui.dashboard.items.TitleItem;

import me.drakeet.multitype.ItemViewProvider;

import rx.functions.Action1;

public class HomeButtonProvider extends ItemViewProvider {

    private OnButtonClickListener listener;

    protected DashboardViewHolder createView(final LayoutInflater inflater, ViewGroup parent) {
        final HomeEditBtnCell cell = new HomeEditBtnCell(parent.getContext());
        cell.setBackgroundResource(R.drawable.btn_normal_border);
        // Unlike the other providers here, this uses createLinear and passes 16, 8, 16, 8 along
        // with the full width and wrapped height.
        cell.setLayoutParams(LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 8, 16, 8));
        return new DashboardViewHolder(cell);
    }

    public void setListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    protected void bindView(final DashboardViewHolder holder, TitleItem item) {
        final HomeEditBtnCell cell = (HomeEditBtnCell) holder.itemView;
        cell.setText(item.title);
        cell.setTextColor(0x80000000);
        // COMPLEX_UNIT_DIP makes the 16 density-independent, so the text keeps its physical size
        // across screen densities.
        cell.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        RxViewAction.clickNoDouble(cell)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        // Null until setListener is called; the field is read at tap time, so
                        // setting it later still reaches cells already bound.
                        if (listener != null) {
                            listener.onClick();
                        }
                    }
                });
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindView((DashboardViewHolder) holder, (TitleItem) item);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(final LayoutInflater inflater, ViewGroup parent) {
        return createView(inflater, parent);
    }

    public interface OnButtonClickListener {
        void onClick();
    }
}
