/*
 * Static helpers shared by the cells: one divider paint and a factory for left-aligned text views.
 * The private constructor means the class is never instantiated.
 */
package com.welritor.android.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * What the cells of this package share: the divider line and their text views.
 */
final class CellUtils {

    /**
     * Every cell shares this paint, so changing it changes every divider at once.
     */
    static final Paint dividerPaint = new Paint();

    static {
        dividerPaint.setColor(0xffd9d9d9);
        // A width of 1 draws one pixel, matching the one extra pixel row that AvatarNameCell
        // reserves.
        dividerPaint.setStrokeWidth(1);
    }

    private CellUtils() {
    }

    /**
     * A line on the view's last pixel row, inside its left and right padding.
     */
    static void drawBottomDivider(Canvas canvas, View view) {
        // y = height - 1 is the last row inside the view; y = height would fall outside it and be
        // clipped.
        canvas.drawLine(view.getPaddingLeft(), view.getHeight() - 1, view.getWidth() - view.getPaddingRight(), view.getHeight() - 1, dividerPaint);
    }

    static TextView createTextView(Context context, int sizeDp, int color, boolean singleLine) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
        textView.setTextColor(color);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        if (singleLine) {
            // A single-line view ends long text with an ellipsis instead of wrapping it.
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }
        return textView;
    }
}
