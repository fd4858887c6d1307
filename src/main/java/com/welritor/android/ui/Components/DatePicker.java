/*
 * Wraps the platform DatePicker so date-change callbacks use this class's own listener type.
 */
package com.welritor.android.ui.Components;

import android.content.Context;

/**
 * The platform date picker, reporting changes with itself as the source.
 */
public class DatePicker extends android.widget.DatePicker {

    public interface OnDateChangedListener {
        void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    public DatePicker(Context context) {
        super(context);
    }

    /**
     * monthOfYear is 0-based, as in Calendar.MONTH.
     */
    public void init(int year, int monthOfYear, int dayOfMonth, final OnDateChangedListener listener) {
        // A null listener registers none. Otherwise the adapter forwards year, 0-based month and
        // day unchanged, and passes this subclass instead of the platform view.
        super.init(year, monthOfYear, dayOfMonth, listener == null ? null : new android.widget.DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(android.widget.DatePicker view, int y, int m, int d) {
                listener.onDateChanged(DatePicker.this, y, m, d);
            }
        });
    }
}
