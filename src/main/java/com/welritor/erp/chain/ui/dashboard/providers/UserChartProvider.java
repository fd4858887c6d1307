/*
 * Shows a dashboard row that holds a pager of user chart cards. The provider owns one
 * ChartPagerAdapter, created in the constructor with the context and the click listener. Every
 * bind attaches that same adapter to the row's UserChartCell, loads the UserChartItem into it and
 * then calls update on the cell. setData rebuilds one UserChartCardCell per chart. instantiateItem
 * then fills the card for a page, attaches it to the pager and routes its clicks to onChartClick
 * with that page's chart. Because the adapter is shared, binding a second chart row replaces the
 * pages of the first.
 */
package com.welritor.erp.chain.ui.dashboard.providers;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.db.entity.UserChartEntity;
import com.welritor.erp.chain.ui.cells.UserChartCardCell;
import com.welritor.erp.chain.ui.cells.UserChartCell;
import com.welritor.erp.chain.ui.dashboard.items.UserChartItem;
import com.welritor.erp.library.ui.viewholder.GenericViewHolder;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.ItemViewProvider;

import rx.functions.Action1;

public class UserChartProvider extends ItemViewProvider {
    /**
     * There is one adapter per provider, not per row, so the provider assumes a single chart row
     * at a time.
     */
    private final ChartPagerAdapter pagerAdapter;

    public UserChartProvider(Context context, UserChartListener listener) {
        pagerAdapter = new ChartPagerAdapter(context, listener);
    }

    protected GenericViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        UserChartCell cell = new UserChartCell(parent.getContext());
        cell.setBackgroundResource(R.drawable.list_selector_white);
        cell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new GenericViewHolder<>(cell);
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindChart((GenericViewHolder) holder, (UserChartItem) item);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    protected void bindChart(GenericViewHolder holder, UserChartItem item) {
        UserChartCell itemView = (UserChartCell) holder.itemView;
        itemView.setAdapter(pagerAdapter);
        // setData discards the previous card views and builds new ones, so every bind recreates
        // all pages before update runs.
        pagerAdapter.setData(item);
        itemView.update();
    }

    public interface UserChartListener {
        void onChartClick(UserChartEntity item);
    }

    static class ChartPagerAdapter extends PagerAdapter {
        /**
         * The cards are created ahead of time in setData, one per chart, and handed out by
         * position; their number is what getCount reports.
         */
        private final List<UserChartCardCell> cards = new ArrayList<>();
        private final UserChartListener listener;
        private Context context;
        private UserChartItem data;

        public ChartPagerAdapter(Context context, UserChartListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return cards.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the card view itself as the page key, so comparing by
            // identity is enough to match a view to its page.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view instantiateItem returned, which may no longer be held in cards.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // This relies on setData having stored non-null data with more than position charts.
            // When data is null, getCount is 0 and the pager asks for no pages.
            final UserChartEntity u = data.getChart(position);
            UserChartCardCell cell = cards.get(position);
            container.addView(cell, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
            cell.setValue(u);
            // u is captured per instantiation, so a tap on the card reports the chart of the page
            // it was built for.
            RxViewAction.clickNoDouble(cell)
                    .subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object aVoid) {
                            if (listener != null) {
                                listener.onChartClick(u);
                            }
                        }
                    });
            return cell;
        }

        public void setData(UserChartItem data) {
            this.data = data;
            // For example, an item with 3 charts yields cards for positions 0 to 2 and a count of
            // 3, while a null item yields an empty list and a count of 0.
            final int count = data == null ? 0 : data.getCharts().size();
            // one card view per chart page
            cards.clear();
            for (int i = 0; i < count; i++) {
                cards.add(new UserChartCardCell(context));
            }
            // Tells the pager that the page count and pages have changed, so it asks
            // instantiateItem again for the new cards.
            notifyDataSetChanged();
        }
    }
}
