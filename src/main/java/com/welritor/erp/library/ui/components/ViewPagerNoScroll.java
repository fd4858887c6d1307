/*
 * Subclasses ViewPager so that the pager itself never reacts to touch, while its pages still
 * receive their own touch events.
 */
package com.welritor.erp.library.ui.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * ViewPager that pages only through setCurrentItem; swipes are ignored.
 */
public class ViewPagerNoScroll extends ViewPager {

    public ViewPagerNoScroll(Context context) {
        super(context);
    }

    /**
     * Never intercepting lets every touch pass to the current page's children. A swipe therefore
     * cannot be taken over for paging.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Returning false means the pager consumes none of the touches that reach it directly, so they
     * fall through to its parent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
