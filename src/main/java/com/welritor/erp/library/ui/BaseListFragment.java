/*
 * Fragment version of the list screen: onCreateView builds a vertical LinearLayout holding a
 * SwipeRefreshLayout that wraps a ListView with no dividers. onViewCreated then connects the pull
 * gesture to the subclass's refreshData. The views are rebuilt on each onCreateView, so the
 * getters return the instances from the latest view creation.
 */
package com.welritor.erp.library.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.library.R;
import com.welritor.erp.library.common.RefreshLayoutHelper;
import com.welritor.erp.library.ui.base.BaseFragment;

public abstract class BaseListFragment extends BaseFragment {
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Called on each pull; the subclass must end the spinner through getRefreshLayout().
     */
    protected abstract void refreshData();

    /**
     * Null before the first onCreateView.
     */
    protected ListView getListView() {
        return listView;
    }

    protected SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getActivity supplies the context, so the fragment must be attached when its view is
        // created.
        FragmentActivity context = getActivity();
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        refreshLayout = new SwipeRefreshLayout(context);
        RefreshLayoutHelper.setRefreshColors(refreshLayout);
        RefreshLayoutHelper.setRefreshOffset(context, refreshLayout);
        view.addView(refreshLayout, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        listView = new ListView(context);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        listView.setSelector(R.drawable.list_selector);
        refreshLayout.addView(listView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT,
                (float) ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set after onCreateView, so the listener is attached to the refresh layout just created
        // for this view.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
