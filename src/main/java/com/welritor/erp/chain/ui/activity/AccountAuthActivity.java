/*
 * Sets up a screen with an action bar and a full-size list view that has no dividers and no
 * vertical scrollbar, then attaches an inner adapter to it. The adapter takes its row count and
 * row types from the activity's itemCount, headerPosition and footerPosition fields. It sorts rows
 * into header, footer and other types, and reports every row as disabled.
 */
package com.welritor.erp.chain.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.adapter.BaseFragmentAdapter;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.ui.BaseActionBarActivityWithAnalytics;

public class AccountAuthActivity extends BaseActionBarActivityWithAnalytics {
    /**
     * Row count returned by the adapter's getCount; the adapter reads it live on each call.
     */
    private int itemCount;
    /**
     * Position that getItemViewType reports as type 0.
     */
    private int headerPosition;
    /**
     * Position reported as type 1, but only when it differs from headerPosition, which is tested
     * first.
     */
    private int footerPosition;
    private ListView listView;
    private boolean loading = false;
    private AccountAuthAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarLayout.LinearLayoutContainer linearLayoutContainer = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        setContentView(linearLayoutContainer, actionBar);
        listView = new ListView(this);
        listView = new ListView(this);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        listView.setSelector(R.drawable.list_selector);
        linearLayoutContainer.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        adapter = new AccountAuthAdapter(this);
        listView.setAdapter(adapter);
    }

    /**
     * Non-static inner class, so it reads the activity's count and position fields directly.
     */
    class AccountAuthAdapter extends BaseFragmentAdapter {

        private Context context;

        public AccountAuthAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int i) {
            return false;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public int getCount() {
            return itemCount;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            getItemViewType(i);
            return view;
        }

        @Override
        public int getItemViewType(int i) {
            // Header is checked before footer, so equal positions give type 0. With header 0 and
            // footer 5, row 3 falls through to type 2.
            if (i == headerPosition) {
                return 0;
            }
            if (i == footerPosition) {
                return 1;
            }
            return 2;
        }

        @Override
        public int getViewTypeCount() {
            // Must stay at 3 so the types 0, 1 and 2 all lie below the count, as ListView
            // requires.
            return 3;
        }
    }
}
