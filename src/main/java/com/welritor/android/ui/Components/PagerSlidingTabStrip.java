/*
 * setViewPager stores the pager and calls notifyDataSetChanged. That rebuilds the tabs with
 * setupWithViewPager and, for an IconTabProvider adapter, replaces each tab's title with its icon.
 * textColor and indicatorColor become the tab text's normal and selected colors. The underline is
 * painted in onDraw only while underlineHeight is positive.
 */
package com.welritor.android.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * Tabs over a ViewPager (the design library's TabLayout): one tab per page, titled with the
 * page title, or showing the page icon when the adapter is an IconTabProvider. A line of
 * underlineHeight px runs along the bottom.
 */
public class PagerSlidingTabStrip extends TabLayout {

    public interface IconTabProvider {
        int getPageIconResId(int position);
    }

    private final Paint underlinePaint = new Paint();
    private ViewPager pager;
    private int underlineHeight;
    private int textColor = 0xff757575;
    private int indicatorColor = 0xff2196f3;
    private boolean colorFilterIcon;

    public PagerSlidingTabStrip(Context context) {
        super(context);
        underlinePaint.setColor(0x1a000000);
        setTabGravity(GRAVITY_FILL);
        setSelectedTabIndicatorColor(indicatorColor);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the tabs from the pager's current adapter.
     */
    public void notifyDataSetChanged() {
        // With no pager there is nothing to build from, so the call does nothing.
        if (pager == null) {
            return;
        }
        setupWithViewPager(pager);
        PagerAdapter adapter = pager.getAdapter();
        if (adapter instanceof IconTabProvider) {
            for (int i = 0; i < getTabCount(); i++) {
                Drawable icon = getResources().getDrawable(((IconTabProvider) adapter).getPageIconResId(i));
                if (colorFilterIcon) {
                    // The icon is mutated before wrapping so the tint stays on this copy. It takes
                    // the tab text color list as it is now, so set colors and
                    // setShouldColorFilterIcon before the tabs are built.
                    icon = DrawableCompat.wrap(icon.mutate());
                    DrawableCompat.setTintList(icon, getTabTextColors());
                }
                getTabAt(i).setText(null).setIcon(icon);
            }
        }
    }

    /**
     * true: the tabs share the width equally; false: they keep their own width and scroll.
     */
    public void setShouldExpand(boolean shouldExpand) {
        setTabMode(shouldExpand ? MODE_FIXED : MODE_SCROLLABLE);
    }

    public void setShouldColorFilterIcon(boolean colorFilterIcon) {
        this.colorFilterIcon = colorFilterIcon;
    }

    /**
     * Unselected tab text color; the selected tab takes the indicator color.
     */
    public void initTabTextColor(int color) {
        textColor = color;
        // indicatorColor is passed as the selected color, which is why setIndicatorColor reapplies
        // both colors.
        setTabTextColors(textColor, indicatorColor);
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        setSelectedTabIndicatorColor(color);
        setTabTextColors(textColor, indicatorColor);
    }

    public void setIndicatorColorResource(int resId) {
        setIndicatorColor(getResources().getColor(resId));
    }

    public void setIndicatorHeight(int height) {
        setSelectedTabIndicatorHeight(height);
    }

    public void setUnderlineHeight(int height) {
        underlineHeight = height;
        // A ViewGroup skips onDraw while willNotDraw is true, so drawing is turned on only when
        // there is an underline.
        setWillNotDraw(height <= 0);
        invalidate();
    }

    public void setUnderlineColor(int color) {
        underlinePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (underlineHeight > 0) {
            // getScrollX keeps the line under the visible part of a scrolled strip. For example,
            // scrollX 120, width 360, height 48 and underline 2 give the rect (120, 46, 480, 48).
            canvas.drawRect(getScrollX(), getHeight() - underlineHeight, getScrollX() + getWidth(), getHeight(), underlinePaint);
        }
    }
}
