/*
 * Base class for list screens whose view is built in code: a vertical LinearLayout holding a
 * SwipeRefreshLayout that wraps a ListView with no dividers. Subclasses reach the list through
 * getListView, turn the spinner on or off through setRefreshing, and implement loadData, which
 * onViewCreated connects to the pull-to-refresh gesture. Both accessors use fields that are set in
 * onCreateView, so they only work once the view has been created.
 */
package com.welritor.erp.chain.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.library.common.RefreshLayoutHelper;
import com.welritor.erp.library.ui.base.BaseFragment;

public abstract class BaseListFragment extends BaseFragment {
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity context = getActivity();
        LinearLayout frameLayout = new LinearLayout(context);
        frameLayout.setOrientation(LinearLayout.VERTICAL);
        {
            refreshLayout = new SwipeRefreshLayout(context);
            RefreshLayoutHelper.setRefreshColors(refreshLayout);
            RefreshLayoutHelper.setRefreshOffset(context, refreshLayout);
            frameLayout.addView(refreshLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
            {
                listView = new ListView(context);
                // Both the divider drawable and its height are cleared so that no separator space
                // is left between rows.
                listView.setDivider(null);
                listView.setDividerHeight(0);
                listView.setVerticalScrollBarEnabled(false);
                // R.drawable.list_selector supplies the pressed-state background for a tapped row.
                listView.setSelector(R.drawable.list_selector);
                refreshLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
            }
        }
        return frameLayout;
    }

    /**
     * Returns null until onCreateView has run, so subclasses call it from onViewCreated or later.
     */
    protected ListView getListView() {
        return listView;
    }

    protected void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A pull gesture calls loadData. Subclasses decide what a refresh means;
        // DiseaseGroupFragment, for example, skips its cache and requests fresh data.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
    }

    protected abstract void loadData();
}
