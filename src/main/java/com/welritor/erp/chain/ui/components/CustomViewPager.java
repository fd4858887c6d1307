/*
 * Wraps ViewPager to watch each gesture's movement and, once it turns sideways, to ask its
 * ancestors to stop intercepting touches.
 */
package com.welritor.erp.chain.ui.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * ViewPager for pages inside a vertical list: once a drag turns sideways, the list and the
 * refresh layout above it stop taking the touch, so the page swipe is not lost to them.
 */
public class CustomViewPager extends ViewPager {

    private float startX;
    private float startY;

    public CustomViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move counts as sideways only when its horizontal distance from the down point
                // is strictly greater than the vertical one. For example, 30px across and 10px
                // down qualifies, but 20 and 20 does not.
                if (Math.abs(ev.getX() - startX) > Math.abs(ev.getY() - startY) && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
