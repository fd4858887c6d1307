/*
 * Shows a horizontal row of caption/value pairs, with one NumberPrimaryCell per UserState, each
 * given an equal share of the width. setValues rebuilds the row from scratch on every call.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.cells.NumberPrimaryCell;

import java.util.List;

public class UserStateCell extends LinearLayout {
    public UserStateCell(Context context) {
        super(context);
        init(context);
    }

    public UserStateCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UserStateCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Clears the old children first, so repeated calls never accumulate cells, and a null list
     * leaves the row empty. Each cell gets weight 1, giving each pair an equal share of the width.
     * Every cell except the last gets a divider flag; with three states, cells 0 and 1 get true
     * and cell 2 gets false.
     */
    public void setValues(List<UserState> values) {
        removeAllViews();
        if (values != null) {
            Context context = getContext();
            int count = values == null ? 0 : values.size();
            for (int i = 0; i < count; i++) {
                NumberPrimaryCell cell = new NumberPrimaryCell(context);
                cell.setNumberTextColor(0xff0288d1);
                addView(cell, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
                // The layout params are read back after addView so that a weight can be set on the
                // LinearLayout params it created.
                LayoutParams lp = (LayoutParams) cell.getLayoutParams();
                lp.weight = 1;
                cell.setLayoutParams(lp);
                UserState state = values.get(i);
                cell.setValue(state.caption, state.value, i != (count - 1));
            }
        }
        requestLayout();
    }

    /**
     * An immutable caption/value pair passed straight to NumberPrimaryCell.setValue.
     */
    public static class UserState {
        public final String caption;
        public final String value;

        public UserState(String caption, String value) {
            this.caption = caption;
            this.value = value;
        }
    }
}
