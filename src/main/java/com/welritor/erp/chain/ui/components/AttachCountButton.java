/*
 * Adds a count badge to an attach button: a one-line white-text label pinned to the top-right
 * corner, hidden until a positive count arrives; updateCount is the only way the badge changes
 * after construction.
 */
package com.welritor.erp.chain.ui.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.welritor.erp.chain.ui.cells.FunctionAttachView.AttachButton;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;

public class AttachCountButton extends AttachButton {
    private TextView countView;

    public AttachCountButton(Context context) {
        super(context);
        countView = new TextView(context);
        countView.setLines(1);
        countView.setSingleLine(true);
        countView.setGravity(Gravity.CENTER);
        countView.setEllipsize(TextUtils.TruncateAt.END);
        countView.setTextColor(0xffffffff);
        countView.setBackgroundResource(R.drawable.message_unread_count_state);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        // Starts hidden so a button with no count shows no empty badge.
        countView.setVisibility(View.GONE);

        addView(countView, LayoutHelper.createFrame(32, 20, Gravity.TOP | Gravity.RIGHT, 4, 4, 4, 4));
    }

    public void updateCount(int count) {
        // Zero and negative counts both hide the badge; the old text stays set but is not shown.
        if (count <= 0) {
            countView.setVisibility(View.GONE);
            return;
        }
        countView.setVisibility(View.VISIBLE);
        // Counts are capped at four characters to fit the fixed badge size, e.g. 42 shows 42 but
        // 1500 shows 999+.
        if (count > 999) {
            countView.setText("999+");
        } else {
            countView.setText(String.valueOf(count));
        }
    }
}
