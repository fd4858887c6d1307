/*
 * A fluent builder collects the activity, toolbar, items, account header, click listener and saved
 * state. build() then rewires the activity's view tree and returns a Result that owns the list,
 * its adapter and the selection. The selection is held as an index into the item list and saved as
 * that item's identifier, so withSavedInstance restores it without firing the listener. build must
 * run after the activity has set its content view, because it moves the content frame's first
 * child into the drawer layout.
 */
package com.welritor.android.github.materialdrawer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.github.materialdrawer.accountswitcher.AccountHeader;
import com.welritor.android.github.materialdrawer.model.interfaces.IDrawerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a side drawer for an activity: build() puts the activity's content into a support
 * DrawerLayout and slides in a list of drawer items (under the account header, if any) from the
 * start edge. The toolbar's navigation button opens it.
 */
public class Drawer {

    public interface OnDrawerItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id, IDrawerItem drawerItem);
    }

    /**
     * Key under which Result.saveInstanceState stores the selected item's identifier and build
     * reads it back.
     */
    private static final String KEY_SELECTION = "drawer_selected_identifier";

    private Activity activity;
    private Toolbar toolbar;
    /**
     * On by default, so build asks for a translucent status bar unless this is turned off.
     */
    private boolean translucentStatusBar = true;
    private AccountHeader.Result accountHeader;
    /**
     * Passed to Result as the same list object, so the adapter reads these items directly.
     */
    private final List<IDrawerItem> drawerItems = new ArrayList<>();
    private OnDrawerItemClickListener onDrawerItemClickListener;
    private Bundle savedInstance;

    public Drawer withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public Drawer withToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
        return this;
    }

    public Drawer withTranslucentStatusBar(boolean translucentStatusBar) {
        this.translucentStatusBar = translucentStatusBar;
        return this;
    }

    public Drawer withAccountHeader(AccountHeader.Result accountHeader) {
        this.accountHeader = accountHeader;
        return this;
    }

    /**
     * Items are appended, so repeated calls add to the list rather than replace it.
     */
    public Drawer addDrawerItems(List<IDrawerItem> items) {
        drawerItems.addAll(items);
        return this;
    }

    public Drawer withOnDrawerItemClickListener(OnDrawerItemClickListener listener) {
        onDrawerItemClickListener = listener;
        return this;
    }

    public Drawer withSavedInstance(Bundle savedInstance) {
        this.savedInstance = savedInstance;
        return this;
    }

    public Result build() {
        if (translucentStatusBar) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Only the first child is moved: it becomes the DrawerLayout's main content, and the
        // DrawerLayout then takes its place in the content frame.
        View main = content.getChildAt(0);
        content.removeView(main);
        DrawerLayout drawerLayout = new DrawerLayout(activity);
        drawerLayout.addView(main, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ListView listView = new ListView(activity);
        listView.setBackgroundColor(0xffffffff);
        listView.setDivider(null);
        if (accountHeader != null) {
            // Added as not selectable, and before the Result constructor sets the adapter. The
            // header shifts list positions by one, which the click handler and select undo with
            // getHeaderViewsCount.
            listView.addHeaderView(accountHeader.getView(), null, false);
        }
        // The drawer leaves 56 dp of the screen uncovered but is never wider than 320 dp; at
        // density 3 on a 1080 px screen, 1080 - 168 = 912 is below 960, so the width is 912 px.
        int width = Math.min(activity.getResources().getDisplayMetrics().widthPixels - AndroidUtilities.dp(56), AndroidUtilities.dp(320));
        // Gravity.START marks the list as the sliding drawer rather than as content.
        drawerLayout.addView(listView, new DrawerLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        content.addView(drawerLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (toolbar != null) {
            // The toggle ties the toolbar's navigation button to this drawer, and syncState sets
            // the button to the drawer's current state.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(activity, drawerLayout, toolbar, 0, 0);
            drawerLayout.addDrawerListener(toggle);
            toggle.syncState();
        }
        final Result result = new Result(drawerLayout, listView, drawerItems, onDrawerItemClickListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header is not selectable, so positions that reach here belong to items.
                IDrawerItem item = (IDrawerItem) parent.getItemAtPosition(position);
                if (item.isCheckable()) {
                    // Only checkable items move the selection; the adapter refresh redraws every
                    // row with its selected flag.
                    result.selectedPosition = position - result.listView.getHeaderViewsCount();
                    result.adapter.notifyDataSetChanged();
                }
                if (onDrawerItemClickListener != null) {
                    // The listener gets the raw list position, header included, along with the
                    // item itself.
                    onDrawerItemClickListener.onItemClick(parent, view, position, id, item);
                }
                // Every click closes the drawer, after the listener has run.
                result.closeDrawer();
            }
        });
        if (savedInstance != null && savedInstance.containsKey(KEY_SELECTION)) {
            // Restores the selection without firing the listener; an identifier no longer among
            // the items is ignored.
            result.setSelectionByIdentifier(savedInstance.getInt(KEY_SELECTION), false);
        }
        return result;
    }

    /**
     * The built drawer. Positions are indexes in the item list (the account header not counted).
     */
    public static class Result {

        private final DrawerLayout drawerLayout;
        private final ListView listView;
        private final List<IDrawerItem> items;
        private final OnDrawerItemClickListener listener;
        private final BaseAdapter adapter;
        /**
         * -1 means nothing is selected; any other value is an index into items.
         */
        private int selectedPosition = -1;

        private Result(DrawerLayout drawerLayout, ListView listView, final List<IDrawerItem> items, OnDrawerItemClickListener listener) {
            this.drawerLayout = drawerLayout;
            this.listView = listView;
            this.items = items;
            this.listener = listener;
            adapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return items.size();
                }

                @Override
                public Object getItem(int position) {
                    return items.get(position);
                }

                @Override
                public long getItemId(int position) {
                    // Item ids are simply the item positions.
                    return position;
                }

                @Override
                public boolean areAllItemsEnabled() {
                    // Reporting false makes the list ask isEnabled for each row, so disabled items
                    // can't be clicked.
                    return false;
                }

                @Override
                public boolean isEnabled(int position) {
                    return items.get(position).isEnabled();
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Each row's view comes from the item's createView, which is told whether this
                    // row is the selected one.
                    return items.get(position).createView(parent.getContext(), position == selectedPosition);
                }
            };
            listView.setAdapter(adapter);
        }

        public boolean isDrawerOpen() {
            // The list view is the drawer, so opening, closing and the open check all act on it.
            return drawerLayout.isDrawerOpen(listView);
        }

        public void closeDrawer() {
            drawerLayout.closeDrawer(listView);
        }

        /**
         * -1 when no item has the identifier.
         */
        public int getPositionFromIdentifier(int identifier) {
            for (int i = 0; i < items.size(); i++) {
                // When several items share an identifier, the first one wins.
                if (items.get(i).getIdentifier() == identifier) {
                    return i;
                }
            }
            return -1;
        }

        public IDrawerItem getDrawerItemFromIdentifier(int identifier) {
            int position = getPositionFromIdentifier(identifier);
            return position < 0 ? null : items.get(position);
        }

        /**
         * Selects the item and runs the click listener for it.
         */
        public void setSelection(int position) {
            select(position, true);
        }

        public void setSelectionByIdentifier(int identifier, boolean fireOnClick) {
            select(getPositionFromIdentifier(identifier), fireOnClick);
        }

        private void select(int position, boolean fireOnClick) {
            // Out-of-range positions, including the -1 that an unknown identifier produces, are
            // ignored.
            if (position < 0 || position >= items.size()) {
                return;
            }
            IDrawerItem item = items.get(position);
            if (item.isCheckable()) {
                selectedPosition = position;
                adapter.notifyDataSetChanged();
            }
            if (fireOnClick && listener != null) {
                // The listener is called as if the row had been clicked: the list position with
                // the header count added, the item index as id, and a null view. Unlike a real
                // click, the drawer is not closed.
                int listPosition = position + listView.getHeaderViewsCount();
                listener.onItemClick(listView, null, listPosition, position, item);
            }
        }

        public Bundle saveInstanceState(Bundle state) {
            if (selectedPosition >= 0) {
                // Nothing is written when no item is selected, so a later build leaves the
                // selection empty.
                state.putInt(KEY_SELECTION, items.get(selectedPosition).getIdentifier());
            }
            return state;
        }
    }
}
