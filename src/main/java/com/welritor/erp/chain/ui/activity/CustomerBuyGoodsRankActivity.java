/*
 * Shows a ranking of customers by purchase amount for one product, as a list of
 * CustomerSalesRankCell rows inside a pull-to-refresh layout under the action bar. onCreate reads
 * the product id from the "goodsguid" extra, builds the refresh layout and a RecyclerView, and
 * attaches SalesRankAdapter. The adapter's row count is the size of its records list. Each bound
 * row becomes a clickable selector item that opens CustomerVIPInfoActivity.
 */
package com.welritor.erp.chain.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.db.entity.CustomerRecordEntity;
import com.welritor.erp.chain.ui.cells.CustomerSalesRankCell;
import com.welritor.erp.chain.ui.member.CustomerVIPInfoActivity;
import com.welritor.erp.library.common.RefreshLayoutHelper;
import com.welritor.erp.library.ui.LibDarkActionBarActivity;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * 客户购销排行
 */
public class CustomerBuyGoodsRankActivity extends LibDarkActionBarActivity {
    private SwipeRefreshLayout refreshLayout;
    private String goodsGuid;
    private SalesRankAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        goodsGuid = getIntent().getStringExtra("goodsguid");
        ActionBarLayout.LinearLayoutContainer container = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        container.addView(actionBar);
        setContentView(container, actionBar);
        actionBar.setTitle("客户购买量排行");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finish();
                }
            }
        });
        // The list is added as the refresh layout's child so a swipe down on it reaches the
        // layout's refresh listener.
        refreshLayout = new SwipeRefreshLayout(this);
        RefreshLayoutHelper.setRefreshColors(refreshLayout);
        container.addView(refreshLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        RecyclerView listView = new RecyclerView(this);
        // A RecyclerView cannot lay out rows without a layout manager; a LinearLayoutManager
        // stacks one row under another.
        listView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout.addView(listView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }
        });
        adapter = new SalesRankAdapter(this);
        listView.setAdapter(adapter);
    }
    /**
     * An inner class rather than a static one, so its click handlers can start activities from the
     * enclosing activity.
     */
    class SalesRankAdapter extends RecyclerView.Adapter<SalesRankViewHolder> {
        private Context context;
        private List<CustomerRecordEntity> records = new ArrayList<>();
        public SalesRankAdapter(Context context) {
            this.context = context;
        }
        @Override
        public SalesRankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each new row is sized to the full list width and to its own content height.
            View view=new CustomerSalesRankCell(context);
            view.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT,LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
            return new SalesRankViewHolder(view);
        }
        @Override
        public void onBindViewHolder(SalesRankViewHolder holder, int position) {
            CustomerSalesRankCell cell=(CustomerSalesRankCell) holder.itemView;
            // Background and clickability are set on every bind, because RecyclerView reuses cells
            // across positions.
            cell.setBackgroundResource(R.drawable.list_selector);
            cell.setClickable(true);
            RxViewAction.clickNoDouble(cell).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    // The intent carries no extras, so the same screen opens whatever the row's
                    // position.
                    Intent intent=new Intent(CustomerBuyGoodsRankActivity.this,CustomerVIPInfoActivity.class);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count equals records.size(), so an empty list shows no rows.
            return records.size();
        }
    }
    /**
     * Holds only the cell; onBindViewHolder reads it back through itemView.
     */
    class SalesRankViewHolder extends RecyclerView.ViewHolder {
        public SalesRankViewHolder(View itemView) {
            super(itemView);
        }
    }
}
