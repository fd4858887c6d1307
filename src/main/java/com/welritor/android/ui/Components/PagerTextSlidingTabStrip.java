package com.welritor.android.ui.Components;

import android.content.Context;

/**
 * Tab strip with the page titles as tabs.
 */
public class PagerTextSlidingTabStrip extends PagerSlidingTabStrip {

    public PagerTextSlidingTabStrip(Context context) {
        super(context);
    }
}
