/*
 * Builds and manages the horizontal row of items that belongs to one ActionBar. Items are created
 * through the add methods and report taps back here, and this class forwards their ids to the
 * parent bar. When a search item opens, the other visible items are hidden and remembered, and the
 * bar is told about the change; closing brings them back. The lookups scan the children in order
 * and return the first match.
 */
package com.welritor.android.ui.ActionBar;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of items on the right of an ActionBar.
 */
public class ActionBarMenu extends LinearLayout {

    /**
     * Package-visible so items can read the bar's colors and title color when they are built or
     * opened.
     */
    final ActionBar parentActionBar;
    /**
     * Holds only the items this menu itself hid for an open search, so exactly those are restored.
     */
    private final List<View> hiddenBySearch = new ArrayList<>();

    public ActionBarMenu(Context context, ActionBar actionBar) {
        super(context);
        setOrientation(HORIZONTAL);
        parentActionBar = actionBar;
    }

    public ActionBarMenuItem addItem(int id, int icon) {
        return addItemWithWidth(id, icon, AndroidUtilities.dp(48));
    }

    /**
     * The width becomes the item's fixed LayoutParams width; toggleSearch saves it and puts it
     * back when the search closes. An icon of 0 leaves the item without a content view.
     */
    public ActionBarMenuItem addItemWithWidth(int id, int icon, int width) {
        ActionBarMenuItem item = new ActionBarMenuItem(getContext(), this, id);
        if (icon != 0) {
            item.setIcon(icon);
        }
        addView(item, new LayoutParams(width, LayoutParams.MATCH_PARENT));
        return item;
    }

    /**
     * A text item; an icon of 0 or -1 means none.
     */
    public ActionBarMenuItem addItem(int id, String text, int icon) {
        ActionBarMenuItem item = new ActionBarMenuItem(getContext(), this, id);
        // Any icon below 1 becomes 0, which setText treats as no drawable, so -1 shows text only.
        item.setText(text, icon > 0 ? icon : 0);
        addView(item, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT));
        return item;
    }

    public void clearItems() {
        // An open search is closed first, so its keyboard, text and hidden siblings are dealt with
        // before the views are removed.
        if (getOpenSearchItem() != null) {
            getOpenSearchItem().toggleSearch();
        }
        removeAllViews();
    }

    void setItemsBackgroundColor(int color) {
        for (int a = 0; a < getChildCount(); a++) {
            View child = getChildAt(a);
            if (child instanceof ActionBarMenuItem) {
                // Each item gets its own new background drawable rather than sharing one.
                child.setBackgroundDrawable(ActionBar.createItemBackground(color));
            }
        }
    }

    void onItemClick(int id) {
        parentActionBar.onMenuItemClick(id);
    }

    ActionBarMenuItem getSearchItem() {
        for (int a = 0; a < getChildCount(); a++) {
            View child = getChildAt(a);
            if (child instanceof ActionBarMenuItem && ((ActionBarMenuItem) child).getSearchField() != null) {
                return (ActionBarMenuItem) child;
            }
        }
        return null;
    }

    ActionBarMenuItem getOpenSearchItem() {
        for (int a = 0; a < getChildCount(); a++) {
            View child = getChildAt(a);
            if (child instanceof ActionBarMenuItem && ((ActionBarMenuItem) child).isSearchOpen()) {
                return (ActionBarMenuItem) child;
            }
        }
        return null;
    }

    /**
     * While a search field is open it takes the whole menu: the other items are hidden, and on
     * close the ones that were showing come back.
     */
    void onSearchToggled(ActionBarMenuItem searchItem, boolean open) {
        if (open) {
            hiddenBySearch.clear();
            for (int a = 0; a < getChildCount(); a++) {
                View child = getChildAt(a);
                // Items already gone before the search opened are not recorded, so they stay gone
                // on close: with visible A, gone B and search S, opening records [A] and closing
                // shows only A.
                if (child != searchItem && child.getVisibility() == VISIBLE) {
                    hiddenBySearch.add(child);
                    child.setVisibility(GONE);
                }
            }
        } else {
            for (View view : hiddenBySearch) {
                view.setVisibility(VISIBLE);
            }
            hiddenBySearch.clear();
        }
        // The bar is notified after the siblings change, in both directions.
        parentActionBar.onSearchFieldVisibilityChanged(open);
    }
}
