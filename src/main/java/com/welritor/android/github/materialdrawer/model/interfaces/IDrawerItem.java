/*
 * The contract every drawer row meets: isEnabled and isCheckable decide tapping and selection, and
 * createView builds the row for its current selection state.
 */
package com.welritor.android.github.materialdrawer.model.interfaces;

import android.content.Context;
import android.view.View;

/**
 * A row of the drawer list.
 */
public interface IDrawerItem {

    int getIdentifier();

    /**
     * false: the row can't be tapped (headers, dividers).
     */
    boolean isEnabled();

    /**
     * false: a tap runs the item but leaves the selection where it was.
     */
    boolean isCheckable();

    View createView(Context context, boolean selected);
}
