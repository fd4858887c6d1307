/*
 * setAdapter wraps a WeekViewAdapter in a PagerAdapter whose page count is the day count divided
 * by seven, rounded up. Each page is a new row of seven equal cells, built when the pager asks for
 * it and removed when it is destroyed. createDay draws a coloured circle holding the day of the
 * month, then hands the text view and the cell to the adapter's hooks, which may change or replace
 * them.
 */
package com.welritor.xsupport.weekview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.xsupport.weekbar.components.WeekViewPager;

/**
 * The adapter's days seven to a page, each a coloured circle with its day of the month; swiping
 * goes from week to week. It opens on the last week.
 */
public class WeekViewSwipeable extends WeekViewPager {

    private static final int DAYS_PER_PAGE = 7;

    public WeekViewSwipeable(Context context) {
        super(context);
    }

    public void setAdapter(final WeekViewAdapter adapter) {
        // Ceiling division: 10 days give (10 + 6) / 7 = 2 pages, and 0 days give 0 pages.
        final int pages = (adapter.getCount() + DAYS_PER_PAGE - 1) / DAYS_PER_PAGE;
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its own view, as instantiateItem returns.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int page) {
                LinearLayout week = new LinearLayout(container.getContext());
                for (int i = 0; i < DAYS_PER_PAGE; i++) {
                    // For example, page 1 with i = 3 reads position 10.
                    int position = page * DAYS_PER_PAGE + i;
                    // Cells past the last day are plain empty views, so a short final week keeps
                    // the same spacing.
                    View day = position < adapter.getCount() ? createDay(container.getContext(), adapter, position)
                            : new View(container.getContext());
                    // Width 0 with weight 1 gives each of the seven cells an equal share of the
                    // row.
                    week.addView(day, LayoutHelper.createLinear(0, 48, 1f, Gravity.CENTER));
                }
                container.addView(week);
                return week;
            }

            @Override
            public void destroyItem(ViewGroup container, int page, Object object) {
                container.removeView((View) object);
            }
        });
        // Opens on the last page. Math.max keeps the index at 0 when there are no days.
        setCurrentItem(Math.max(0, pages - 1));
    }

    private static View createDay(Context context, WeekViewAdapter adapter, int position) {
        FrameLayout dayView = new FrameLayout(context);
        TextView textView = new TextView(context);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        // The colours are read per position each time a page is built.
        circle.setColor(adapter.getFillColor(position));
        circle.setStroke(AndroidUtilities.dp(2), adapter.getStrokeColor(position));
        textView.setBackgroundDrawable(circle);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        Integer dateKey = adapter.get(position);
        // The last two digits of the key give the day without a leading zero: a key ending in 07
        // shows 7. A null key shows nothing.
        textView.setText(dateKey == null ? "" : String.valueOf(dateKey % 100));
        // The adapter's returned TextView, not necessarily the one built here, is what gets placed
        // centred at 36×36.
        dayView.addView(adapter.getTextView(textView, position), LayoutHelper.createFrame(36, 36, Gravity.CENTER));
        // Whatever getDayLayout returns is the cell put into the week, so it may wrap or replace
        // dayView.
        return adapter.getDayLayout(dayView, position);
    }
}
