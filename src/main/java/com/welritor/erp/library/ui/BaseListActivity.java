/*
 * Abstract activity that builds its layout in code: an action bar stacked above a pull-to-refresh
 * container holding a ListView with no dividers. A pull gesture calls the subclass's refreshData.
 * Subclasses reach the list and the refresh layout through the getters once super.onCreate has
 * returned.
 */
package com.welritor.erp.library.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.erp.library.R;
import com.welritor.erp.library.common.RefreshLayoutHelper;

public abstract class BaseListActivity extends BaseActionBarActivity {
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Called on each pull. SwipeRefreshLayout keeps showing its spinner until setRefreshing(false)
     * is called on getRefreshLayout().
     */
    protected abstract void refreshData();

    /**
     * Null until onCreate has built the views.
     */
    protected ListView getListView() {
        return listView;
    }

    protected SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBarLayout.LinearLayoutContainer layout = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        layout.addView(actionBar, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Passing the action bar along with the layout lets the base activity manage that bar.
        setContentView(layout, actionBar);

        refreshLayout = new SwipeRefreshLayout(this);
        RefreshLayoutHelper.setRefreshColors(refreshLayout);
        RefreshLayoutHelper.setRefreshOffset(this, refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        // MATCH_PARENT height makes the refresh container fill the space below the action bar.
        layout.addView(refreshLayout, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        listView = new ListView(this);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        listView.setSelector(R.drawable.list_selector);
        // The list is the refresh layout's only child, which is what the pull gesture tracks.
        refreshLayout.addView(listView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, (float) ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
