/*
 * Extends TextSettingsCell with a chevron drawn in onDraw. The four-argument setTextAndValue
 * reserves right padding, delegates to the parent's three-argument version, and then corrects the
 * draw flag.
 */
package com.welritor.android.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.welritor.android.AndroidUtilities;

/**
 * Settings row whose value is picked elsewhere: a chevron after the value marks it.
 */
public class TextSettingSelectCell extends TextSettingsCell {

    private final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showArrow;

    public TextSettingSelectCell(Context context) {
        super(context);
        arrowPaint.setColor(0xff9e9e9e);
        // Stroke width matters because the chevron is made of two drawLine strokes.
        arrowPaint.setStrokeWidth(AndroidUtilities.dp(1.5f));
    }

    public void setTextAndValue(String text, String value, boolean showArrow, boolean divider) {
        this.showArrow = showArrow;
        // Right padding of dp(16) shrinks the width the parent's onMeasure splits. It also shifts
        // the right-aligned value left, so the chevron sits in the freed strip.
        setPadding(0, 0, showArrow ? AndroidUtilities.dp(16) : 0, 0);
        setTextAndValue(text, value, divider);
        // Must come after the parent call, which sets willNotDraw from the divider alone and would
        // otherwise turn drawing off for a row with an arrow but no divider.
        setWillNotDraw(!showArrow && !divider);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws the parent's divider first, if any.
        super.onDraw(canvas);
        if (showArrow) {
            // The chevron's tip is centred dp(20) from the right edge and at dp(24), half of the
            // 48dp row height.
            float x = getWidth() - AndroidUtilities.dp(20);
            float y = AndroidUtilities.dp(24);
            float size = AndroidUtilities.dp(4);
            // The two strokes run from (x-4dp, y-8dp) to the tip (x+4dp, y) and back to (x-4dp,
            // y+8dp). Together they form a right-pointing mark 8dp wide and 16dp tall.
            canvas.drawLine(x - size, y - size * 2, x + size, y, arrowPaint);
            canvas.drawLine(x + size, y, x - size, y + size * 2, arrowPaint);
        }
    }
}
