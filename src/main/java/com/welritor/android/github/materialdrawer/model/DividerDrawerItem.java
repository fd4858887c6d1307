/*
 * Builds a full-width line of height 1 inside a FrameLayout and ignores the selected flag. It
 * reports itself disabled, not checkable and with identifier -1, so it is never tapped or
 * selected.
 */
package com.welritor.android.github.materialdrawer.model;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.welritor.android.github.materialdrawer.model.interfaces.IDrawerItem;
import com.welritor.android.ui.Components.LayoutHelper;

/**
 * A thin line between groups of drawer entries.
 */
public class DividerDrawerItem implements IDrawerItem {

    @Override
    public int getIdentifier() {
        // The same -1 that BaseDrawerItem keeps when no identifier was set.
        return -1;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isCheckable() {
        return false;
    }

    @Override
    public View createView(Context context, boolean selected) {
        FrameLayout layout = new FrameLayout(context);
        View line = new View(context);
        line.setBackgroundColor(0x1f000000);
        layout.addView(line, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 1, 0, 0, 8, 0, 8));
        return layout;
    }
}
