/*
 * Draws a fixed-height section header whose title, badge and optional bottom divider are all set
 * by one setValue call. The divider flag drives both drawing and measuring, so setValue switches
 * drawing on or off and asks for a new layout.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.badge.BadgeView;

/**
 * 48dp section header: a title on the left and a count badge on the right, hidden for counts of
 * 0 or less.
 */
public class BadgeSectionCell extends FrameLayout {

    /**
     * Shared by all instances and created by the first constructor call.
     */
    private static Paint paint;

    private TextView textView;
    private BadgeView badgeView;
    private boolean needDivider;

    public BadgeSectionCell(Context context) {
        super(context);
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }

        textView = new TextView(context);
        textView.setTextColor(0xff212121);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The 64dp right margin keeps the title clear of the badge on the right.
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, 17, 0, 64, 0));

        badgeView = new BadgeView(context);
        badgeView.setMax(99);
        addView(badgeView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 17, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // The line sits on the last pixel row, inside the extra pixel that onMeasure adds.
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a divider the row is 48dp plus 1px, e.g. 145px at 3x density, so the line does not
        // cover the content.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48) + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    public void setSectionTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setValue(String text, int count, boolean divider) {
        textView.setText(text);
        if (count > 0) {
            badgeView.setValue(count);
            badgeView.show();
        } else {
            badgeView.hide();
        }
        needDivider = divider;
        // onDraw is called only when a divider is wanted; requestLayout is needed because the
        // height changes with the flag.
        setWillNotDraw(!divider);
        requestLayout();
    }
}
