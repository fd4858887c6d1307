/*
 * Adds a checked flag to a LinearLayout so it can act as an android Checkable, and leaves the
 * visual response to subclasses.
 */
package com.welritor.erp.library.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckableLinearLayout extends LinearLayout implements Checkable {


    private boolean checked = false;

    public CheckableLinearLayout(Context context) {
        super(context);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        onCheckedChanged(checked);
    }

    public void toggle() {
        this.checked = !this.checked;
        onCheckedChanged(this.checked);
    }

    /**
     * Hook called after every setChecked and toggle, even when the value did not change; the
     * default does nothing.
     */
    protected void onCheckedChanged(boolean checked) {}
}
