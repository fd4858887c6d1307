/*
 * Lists news entities of type E as cells in a RecyclerView and passes the tapped entity to a
 * listener. setItems replaces the list and refreshes the view. The RecyclerView callbacks delegate
 * to createNewsViewHolder and bindViewHolder. Subclasses can change the cell type through
 * createCell and the click handling through bindCellClick. Taps are throttled, so only the first
 * tap within 500 ms is delivered.
 */
package com.welritor.erp.chain.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.model.NewsEntity;
import com.welritor.erp.chain.ui.cells.NewsBaseCell;
import com.welritor.erp.chain.ui.cells.NewsCell;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

public class GenericNewsAdapter<E extends NewsEntity> extends RecyclerView.Adapter {

    static class NewsViewHolder extends RecyclerView.ViewHolder {
        public NewsViewHolder(View itemView) {
            super(itemView);
        }
    }


    public interface NewsItemClickListener<E> {
        void onItemClick(E entity);
    }

    private final NewsItemClickListener<E> listener;
    /**
     * Cells are built with this constructor context, not the parent's context.
     */
    private Context context;
    private final List<E> items = new ArrayList<>();
    private boolean enabled = false;

    public GenericNewsAdapter(Context context, NewsItemClickListener<E> listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Out-of-range positions give null instead of throwing. With 3 items, getItem(3) and
     * getItem(-1) both return null.
     */
    public E getItem(int position) {
        return (position >= 0 && position < items.size()) ? items.get(position) : null;
    }

    public NewsViewHolder createNewsViewHolder(ViewGroup parent, int viewType) {
        NewsViewHolder viewHolder;
        // Subclasses may override createCell to supply another NewsBaseCell. The setup below
        // applies to whatever it returns.
        NewsBaseCell cellNews = createCell(context);
        cellNews.setClickable(true);
        cellNews.setBackgroundResource(R.drawable.list_selector);
        // -2 is the value of ViewGroup.LayoutParams.WRAP_CONTENT, so the height wraps the content.
        cellNews.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -2.0F));
        viewHolder = new NewsViewHolder(cellNews);
        return viewHolder;
    }

    protected NewsBaseCell createCell(Context context) {
        return new NewsCell(context);
    }

    public void bindViewHolder(NewsViewHolder holder, final int position) {
        final E entity = getItem(position);
        NewsBaseCell cell = (NewsBaseCell) holder.itemView;
        cell.setValue(entity.content, entity.iconUrl, entity.time, true);
        // Binding the click uses the adapter position. The entity is looked up again when the tap
        // happens.
        bindCellClick(cell, position);
    }

    protected void bindCellClick(NewsBaseCell cell, final int position) {
        RxViewAction.click(cell)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        if (listener != null) {
                            // getItem runs at tap time. If the list has shrunk below this position
                            // since binding, the listener receives null.
                            listener.onItemClick(getItem(position));
                        }
                    }
                });
    }

    public void setItems(List<E> items) {
        this.items.clear();
        // Null or empty input clears the list.
        if ((items != null && items.size() > 0)) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((NewsViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNewsViewHolder(parent, viewType);
    }
}
