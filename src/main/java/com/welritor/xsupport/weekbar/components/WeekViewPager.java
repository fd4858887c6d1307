/*
 * Lets a pager wrap its height. After the normal measure, any height mode other than EXACTLY leads
 * to measuring each child with unlimited height, then measuring the pager again at the tallest
 * child's height.
 */
package com.welritor.xsupport.weekbar.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * A pager of weeks that, with a wrap-content height, is as tall as its tallest page.
 */
public class WeekViewPager extends ViewPager {

    public WeekViewPager(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // the pager makes its pages while measuring
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // An exact height is kept as given; only AT_MOST and UNSPECIFIED take this path.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            // With no children the height stays 0, so the pager is measured 0 tall.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }
}
