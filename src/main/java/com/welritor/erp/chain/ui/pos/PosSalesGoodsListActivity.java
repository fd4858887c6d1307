/*
 * Shows a list of goods with their sales figures and trend in dashboard-style cells, or a single
 * placeholder row when the list is empty. onCreate builds the screen, attaches the adapter and
 * fills it with twenty fixed entries through setItems, which copies them and refreshes the list.
 */
package com.welritor.erp.chain.ui.pos;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.cells.TextInfoCell;
import com.welritor.erp.chain.ui.cells.DashBoardTaskCell;
import com.welritor.erp.library.ui.LibDarkActionBarActivity;

import java.util.ArrayList;
import java.util.List;

public class PosSalesGoodsListActivity extends LibDarkActionBarActivity {

    private SalesGoodsAdapter adapter;

    /**
     * Row data. The description is stored but getView never shows it, and sales and trend stay
     * null until they are set.
     */
    class SalesGoodsItem {
        private String title;
        private String description;
        private String sales;
        private String trend;

        public SalesGoodsItem(String title, String description) {
            this.title = title;
            this.description = description;
        }

        public void setSales(String sales) {
            this.sales = sales;
        }

        public void setTrend(String trend) {
            this.trend = trend;
        }
    }

    class SalesGoodsAdapter extends BaseAdapter {

        /**
         * The adapter's own list. setItems copies entries into it instead of keeping the caller's
         * list, so later changes to that list do not reach the adapter.
         */
        private List<SalesGoodsItem> items = new ArrayList<>();
        private Context context;

        public SalesGoodsAdapter(Context context) {
            this.context = context;
        }

        public SalesGoodsItem getItemAt(int position) {
            return items.get(position);
        }

        /**
         * A null or empty argument just clears the list, and the adapter then shows the
         * placeholder row.
         */
        public void setItems(List<SalesGoodsItem> items) {
            this.items.clear();
            if (items != null && items.size() > 0) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Returns 1 for an empty list so that the placeholder row is still counted.
            return items.size() > 0 ? items.size() : 1;
        }

        @Override
        public Object getItem(int i) {
            return getItemAt(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Type 0 is the placeholder and type 1 a goods row. getItemViewType returns only these
            // two values, so exactly one branch runs.
            int type = getItemViewType(i);
            if (type == 0) {
                if (view == null) {
                    view = new TextInfoCell(context);
                }
                ((TextInfoCell) view).setText("暂无数据");
            }
            if (type == 1) {
                if (view == null) {
                    view = new DashBoardTaskCell(context);
                }
                DashBoardTaskCell cell = (DashBoardTaskCell) view;
                SalesGoodsItem item = items.get(i);
                // The cell receives the title, sales and trend; the first item of each pair passes
                // a null trend.
                cell.setValue(item.title, item.sales, item.trend, false);
            }
            return view;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Every position gets the same type, decided only by whether the list has any items.
            return items.size() > 0 ? 1 : 0;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBarLayout.LinearLayoutContainer root = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        root.addView(actionBar);
        setContentView(root, actionBar);
        actionBar.setTitle("销量波动");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    PosSalesGoodsListActivity.this.finish();
                }
            }
        });

        ListView listView = new ListView(this);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        root.addView(listView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        adapter = new SalesGoodsAdapter(this);
        listView.setAdapter(adapter);

        List<SalesGoodsItem> salesGoodsItems = new ArrayList<>();
        // Ten rounds of two entries each give twenty items. The second entry of each pair has a
        // long description and a trend.
        for (int i = 0; i < 10; i++) {
            SalesGoodsItem item = new SalesGoodsItem("连花清瘟胶囊", "最近3个月销量");
            item.setSales("300");
            salesGoodsItems.add(item);

            item = new SalesGoodsItem("连花清瘟胶囊", "最近3个月销量最近3个月销量最近3个月销量最近3个月销量最近3个月销量最近3个月销量最近3个月销量");
            item.setSales("300");
            item.setTrend("上升");
            salesGoodsItems.add(item);
        }
        adapter.setItems(salesGoodsItems);
    }
}
