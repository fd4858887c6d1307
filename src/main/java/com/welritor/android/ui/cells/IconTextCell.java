/*
 * 48dp row with the icon at left margin 16, vertically centred, and the text starting at 72 so it
 * clears the icon. setText sets icon, text and divider in one call. The divider flag both adds a
 * pixel to the height and switches drawing on.
 */
package com.welritor.android.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

/**
 * 48dp row: an icon on the left and a text after it.
 */
public class IconTextCell extends FrameLayout {

    private final ImageView imageView;
    private final TextView textView;
    private boolean needDivider;

    public IconTextCell(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        addView(imageView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 16, 0, 0, 0));

        textView = CellUtils.createTextView(context, 16, 0xff212121, true);
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, 72, 0, 16, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a divider the height becomes 48dp plus one pixel, so the row grows by exactly the
        // line it draws.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48) + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // onDraw only runs after setText has called setWillNotDraw(false), since FrameLayout skips
        // drawing by default.
        if (needDivider) {
            CellUtils.drawBottomDivider(canvas, this);
        }
    }

    public void setText(int resId, String text, boolean divider) {
        imageView.setImageResource(resId);
        textView.setText(text);
        needDivider = divider;
        // willNotDraw follows the flag, so rows without a divider skip onDraw entirely.
        setWillNotDraw(!divider);
        // Needed because the measured height depends on needDivider.
        requestLayout();
    }
}
