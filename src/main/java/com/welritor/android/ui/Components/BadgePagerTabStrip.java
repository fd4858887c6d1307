/*
 * Adds only a constructor. Tab building, icons and drawing all come from PagerSlidingTabStrip.
 */
package com.welritor.android.ui.Components;

import android.content.Context;

/**
 * Bottom tab strip of the home screen; its pages give icons (IconTabProvider).
 */
public class BadgePagerTabStrip extends PagerSlidingTabStrip {

    public BadgePagerTabStrip(Context context) {
        super(context);
    }
}
