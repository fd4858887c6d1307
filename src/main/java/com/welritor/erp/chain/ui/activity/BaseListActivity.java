/*
 * Builds a screen with an action bar above a pull-to-refresh list, for subclasses to fill with
 * data. onCreate creates the container, action bar, SwipeRefreshLayout and ListView in that order.
 * The refresh gesture is routed to the overridable onRefresh3 hook. Subclasses reach the list
 * through getListView and drive the spinner through setRefreshing and setRefreshEnabled. All three
 * read fields that stay null until onCreate has run.
 */
package com.welritor.erp.chain.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.ui.BaseActionBarActivityWithAnalytics;
import com.welritor.erp.library.common.RefreshLayoutHelper;

public abstract class BaseListActivity extends BaseActionBarActivityWithAnalytics {

    private SwipeRefreshLayout refreshLayout;
    private ListView listView;

    // Called on pull-to-refresh; subclasses override to reload their data.
    protected void onRefresh3() {
    }

    /**
     * The spinner is stopped before the enabled state changes, so disabling the gesture during a
     * refresh does not leave the indicator showing.
     */
    protected void setRefreshEnabled(boolean enabled) {
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(enabled);
    }

    protected ListView getListView() {
        return listView;
    }

    protected void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarLayout.LinearLayoutContainer container = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        container.addView(actionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        setContentView(container, actionBar);

        // The refresh layout goes into the container below the action bar, and the list is then
        // placed inside it, so the list fills the space under the bar and scrolls within the
        // refresh gesture area.
        refreshLayout = new SwipeRefreshLayout(this);
        RefreshLayoutHelper.setRefreshColors(refreshLayout);
        RefreshLayoutHelper.setRefreshOffset(this, refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefresh3();
            }
        });
        container.addView(refreshLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        listView = new ListView(this);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        listView.setSelector(R.drawable.list_selector);
        refreshLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
    }
}
