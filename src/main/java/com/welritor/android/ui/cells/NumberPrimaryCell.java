/*
 * Figure box that stacks a number near its top and a caption near its bottom inside a fixed 64dp
 * frame. setValue fills both texts and decides whether the right-edge line is drawn, and
 * setNumberTextColor restyles the figure alone. The height never changes, so none of the setters
 * request layout.
 */
package com.welritor.android.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

/**
 * 64dp figure box: a large number above its caption, with an optional line on its right edge
 * to part it from the next box in a row.
 */
public class NumberPrimaryCell extends FrameLayout {

    private final TextView numberView;
    private final TextView captionView;
    private boolean needDivider;

    public NumberPrimaryCell(Context context) {
        super(context);
        numberView = CellUtils.createTextView(context, 20, 0xff212121, true);
        numberView.setGravity(Gravity.CENTER);
        // Top gravity with an 8 top margin. The caption below uses bottom gravity with an 8 bottom
        // margin, so both keep 8 from their edges whatever the text size.
        addView(numberView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP, 4, 8, 4, 0));

        captionView = CellUtils.createTextView(context, 13, 0xff8a8a8a, true);
        captionView.setGravity(Gravity.CENTER);
        addView(captionView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM, 4, 0, 4, 8));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(64), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // The line sits on the last pixel column, width minus one, so it stays inside the
            // cell's bounds.
            float x = getWidth() - 1;
            // Vertical line inset 12dp at top and bottom. On the 64dp cell it spans the middle
            // 40dp and leaves gaps at both ends.
            canvas.drawLine(x, AndroidUtilities.dp(12), x, getHeight() - AndroidUtilities.dp(12), CellUtils.dividerPaint);
        }
    }

    public void setNumberTextColor(int color) {
        numberView.setTextColor(color);
    }

    public void setValue(String caption, String value, boolean divider) {
        captionView.setText(caption);
        numberView.setText(value);
        needDivider = divider;
        // willNotDraw follows the flag, because onDraw is skipped while it is true.
        setWillNotDraw(!divider);
    }
}
