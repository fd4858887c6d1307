/*
 * Lists today's actions in a pull-to-refresh list. loadTodayActions subscribes to ActionQuery,
 * turns each TodayActionEntity into a NewsEntity on the main thread, and hands the list to the
 * adapter. It runs once when the activity is created and again on each swipe. Tapping an item
 * opens its web content.
 */
package com.welritor.erp.chain.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.db.entity.TodayActionEntity;
import com.welritor.erp.chain.model.NewsEntity;
import com.welritor.erp.chain.query.ActionQuery;
import com.welritor.erp.chain.ui.BaseActionBarActivityWithAnalytics;
import com.welritor.erp.chain.ui.adapter.GenericNewsAdapter;
import com.welritor.erp.chain.ui.adapter.SecondaryNewsAdapter;
import com.welritor.erp.library.common.RefreshLayoutHelper;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class TodayActionActivity extends BaseActionBarActivityWithAnalytics {

    private SwipeRefreshLayout refreshLayout;

    private SecondaryNewsAdapter adapter;

    /**
     * Shows the refresh spinner before subscribing. On success the adapter's items are replaced
     * and the spinner is hidden. If converting an entity throws, a parse-error toast is shown and
     * the adapter keeps its previous items. A query error only hides the spinner.
     */
    private void loadTodayActions() {
        refreshLayout.setRefreshing(true);
        ActionQuery.observeTodayActions()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<TodayActionEntity>>() {
                    @Override
                    public void call(List<TodayActionEntity> entityList) {
                        try {
                            List<NewsEntity> data = new ArrayList<>();
                            for (TodayActionEntity entity : entityList) {
                                data.add(entity.createNewsEntity());
                            }
                            refreshLayout.setRefreshing(false);
                            adapter.setItems(data);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            Toast.makeText(TodayActionActivity.this, "数据解析错误", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBarLayout.LinearLayoutContainer contentView = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        contentView.addView(actionBar);
        setContentView(contentView, actionBar);

        refreshLayout = new SwipeRefreshLayout(this);
        RefreshLayoutHelper.setRefreshColors(refreshLayout);
        RefreshLayoutHelper.setRefreshOffset(this, refreshLayout);
        // The refresh layout fills the space under the action bar and hosts the list.
        contentView.addView(refreshLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTodayActions();
            }
        });

        actionBar.setTitle("今日活动");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is the back button, which closes the screen.
                if (id == -1) {
                    finish();
                }
            }
        });

        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout.addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1.0F));

        // A tapped item is passed back to TodayActionEntity to open its web content.
        adapter = new SecondaryNewsAdapter(this, new GenericNewsAdapter.NewsItemClickListener<NewsEntity>() {
            @Override
            public void onItemClick(NewsEntity item) {
                TodayActionEntity.openWebContent(TodayActionActivity.this, item);
            }
        });
        recyclerView.setAdapter(adapter);

        // The initial load runs after the adapter is attached, because the success callback uses
        // adapter and refreshLayout.
        loadTodayActions();
    }
}
