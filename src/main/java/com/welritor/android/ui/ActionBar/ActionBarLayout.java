/*
 * Supplies the vertical LinearLayout used as a screen's root, so children stack top to bottom in
 * the order they are added.
 */
package com.welritor.android.ui.ActionBar;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Holder of the screens' root container.
 */
public class ActionBarLayout {

    /**
     * Vertical root of a screen: the ActionBar first, the content below it.
     */
    public static class LinearLayoutContainer extends LinearLayout {
        public LinearLayoutContainer(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }
    }
}
