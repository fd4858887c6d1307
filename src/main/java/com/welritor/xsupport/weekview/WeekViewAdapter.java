/*
 * Holds the day list that WeekViewSwipeable pages through. getCount and get read straight from
 * that list, and the four abstract hooks are called once for each day cell as it is built.
 */
package com.welritor.xsupport.weekview;

import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * The days a WeekViewSwipeable shows, as date keys (yyyyMMdd), and how each day looks: the app
 * may change a day's view and its text, and gives the fill and ring colour of its circle.
 */
public abstract class WeekViewAdapter {

    private final List<Integer> days;

    public WeekViewAdapter(List<Integer> days) {
        // The caller's list itself is kept. The page count is computed once in setAdapter, though,
        // so days added later do not add pages.
        this.days = days;
    }

    public int getCount() {
        return days.size();
    }

    public Integer get(int position) {
        return days.get(position);
    }

    public abstract View getDayLayout(View dayView, int position);

    public abstract TextView getTextView(TextView textView, int position);

    public abstract int getFillColor(int position);

    public abstract int getStrokeColor(int position);
}
