/*
 * Boolean row that draws its value as a check box in the widget frame of the base row. A click
 * proposes the inverted value to the change listener and stores it only if the listener accepts.
 * setChecked then triggers a list refresh, and onBindView copies the value into the box.
 */
package com.welritor.erp.library.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

/**
 * On/off value shown with a check box; a click toggles it.
 */
public class CheckBoxCardPreference extends CardPreference {
    private boolean mChecked;

    public CheckBoxCardPreference(Context context) {
        super(context);
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        notifyChanged();
    }

    public boolean isChecked() {
        return mChecked;
    }

    @Override
    protected void onClick() {
        boolean newValue = !mChecked;
        if (callChangeListener(newValue)) {
            setChecked(newValue);
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // Relies on the row having an android.R.id.widget_frame view; the code-built row has one,
        // and a layout resource must provide one too.
        View view = super.onCreateView(parent);
        CheckBox checkBox = new CheckBox(getContext());
        checkBox.setId(android.R.id.checkbox);
        // The row takes the click, so the box must not take focus or touches.
        checkBox.setFocusable(false);
        checkBox.setClickable(false);
        ((ViewGroup) view.findViewById(android.R.id.widget_frame)).addView(checkBox);
        return view;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ((CheckBox) view.findViewById(android.R.id.checkbox)).setChecked(mChecked);
    }
}
