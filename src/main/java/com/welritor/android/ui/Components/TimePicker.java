/*
 * Builds three NumberPicker wheels: hours 0-23, and minutes and seconds 0-59. Each wheel has this
 * view as its value-change listener. init stores the listener and then sets the wheel values, and
 * onValueChange reports all three current values.
 */
package com.welritor.android.ui.Components;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * Hour, minute and second wheels side by side. Only the user's turns of a wheel are reported;
 * updateTime is silent.
 */
public class TimePicker extends LinearLayout implements android.widget.NumberPicker.OnValueChangeListener {

    public interface OnTimeChangedListener {
        void onTimeChanged(TimePicker view, int hourOfDay, int minute, int second);
    }

    private final NumberPicker[] wheels = new NumberPicker[3];
    private OnTimeChangedListener listener;

    public TimePicker(Context context) {
        super(context);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int[] maxValues = {23, 59, 59};
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = new NumberPicker(context);
            wheels[i].setMinValue(0);
            wheels[i].setMaxValue(maxValues[i]);
            wheels[i].setOnValueChangedListener(this);
            // Six int arguments select the margins-only createLinear overload: 8 dp left and
            // right, none on top or bottom.
            addView(wheels[i], LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 8, 0, 8, 0));
        }
    }

    public void init(int hourOfDay, int minute, int second, OnTimeChangedListener listener) {
        this.listener = listener;
        updateTime(hourOfDay, minute, second);
    }

    public void updateTime(int hourOfDay, int minute, int second) {
        wheels[0].setValue(hourOfDay);
        wheels[1].setValue(minute);
        wheels[2].setValue(second);
    }

    @Override
    public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
        if (listener != null) {
            // Reads every wheel instead of using newVal, so the callback always gets the full
            // time. For example, turning minutes from 5 to 6 at 10:05:30 reports 10, 6, 30.
            listener.onTimeChanged(this, wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue());
        }
    }
}
