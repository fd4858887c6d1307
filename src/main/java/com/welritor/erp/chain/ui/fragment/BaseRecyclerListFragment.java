/*
 * Base class for RecyclerView list screens, built in code as a FrameLayout. The FrameLayout stacks
 * a SwipeRefreshLayout around the RecyclerView and places a centered empty-state TextView on top
 * of it. onCreateView calls two hooks: createLayoutManager, which defaults to a vertical linear
 * layout, and createItemDecoration, which defaults to none. Subclasses can override these to
 * change the layout without rebuilding the view tree. onViewCreated connects pull-to-refresh to
 * the abstract loadData.
 */
package com.welritor.erp.chain.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.library.common.RefreshLayoutHelper;
import com.welritor.erp.library.ui.base.BaseFragment;

public abstract class BaseRecyclerListFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The empty-state view is created GONE, and nothing in this class changes that.
     */
    private TextView emptyView;

    /**
     * Called once per onCreateView, so a recreated view gets a new manager. Overrides can return
     * any other RecyclerView.LayoutManager.
     */
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    }

    /**
     * The default null means no decoration is added.
     */
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity context = getActivity();
        FrameLayout frameLayout = new FrameLayout(context);

        refreshLayout = new SwipeRefreshLayout(context);
        RefreshLayoutHelper.setRefreshColors(refreshLayout);
        frameLayout.addView(refreshLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        recyclerView = new RecyclerView(context);
        // Both hooks run while the fragment's view is still being built, so overrides cannot rely
        // on anything that onViewCreated sets up.
        RecyclerView.LayoutManager layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemDecoration itemDecoration = createItemDecoration();
        if (itemDecoration != null) {
            recyclerView.addItemDecoration(itemDecoration);
        }

        refreshLayout.addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        emptyView = new TextView(context);
        // 0xff808080 is opaque mid-gray.
        emptyView.setTextColor(0xff808080);
        emptyView.setTextSize(16);
        // Adds dp(4) of extra spacing between lines, with a line height multiplier of 1.
        emptyView.setLineSpacing(AndroidUtilities.dp(4), 1);
        emptyView.setGravity(Gravity.CENTER);
        // It is added after the refresh layout, so it is drawn above the list. It is centered with
        // margins of 16 on every side.
        frameLayout.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 16, 16, 16, 16));

        emptyView.setVisibility(View.GONE);

        return frameLayout;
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
        // Each pull gesture calls loadData; how the spinner is turned off again is left to the
        // subclass.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
    }

    protected abstract void loadData();
}
