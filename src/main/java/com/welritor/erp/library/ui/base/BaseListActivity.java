/*
 * Builds an action bar over a white frame holding a full-size list without dividers or a
 * scrollbar. Action bar item -1 goes to onBackPressed and list taps go to onListItemClick.
 * Subclasses set the adapter through getListView after calling super.onCreate.
 */
package com.welritor.erp.library.ui.base;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.library.ui.CustomBaseDarkActivity;

public abstract class BaseListActivity extends CustomBaseDarkActivity {

    private ListView listView;

    /**
     * Null until onCreate has run.
     */
    protected ListView getListView() {
        return listView;
    }

    /**
     * Gets the position the ListView reports, which counts any header views added to the list.
     */
    protected abstract void onListItemClick(int position);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBarLayout.LinearLayoutContainer container = new ActionBarLayout.LinearLayoutContainer(this);
        final ActionBar actionBar = new ActionBar(this);
        container.addView(actionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundColor(0xffffffff);
        container.addView(frameLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        listView = new ListView(this);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP));

        // Passes the action bar along with the container to the base class's setContentView,
        // before the click listeners are attached.
        setContentView(container, actionBar);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only id -1 is handled, as back navigation; other menu ids do nothing here.
                if (id == -1) {
                    BaseListActivity.this.onBackPressed();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                BaseListActivity.this.onListItemClick(position);
            }
        });
    }
}
