/*
 * FrameLayout base whose only added behaviour is the strip. drawTag stores the colour and turns
 * drawing on, and onDraw paints the strip once a tag is set. The strip is painted before the
 * children are dispatched, so they can cover it.
 */
package com.welritor.android.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.welritor.android.AndroidUtilities;

/**
 * Base of rows marked by a coloured strip down their left edge; drawTag sets its colour.
 */
public class TagContainer extends FrameLayout {

    private final Paint tagPaint = new Paint();
    /**
     * Stays true after the first drawTag; later calls only change the colour.
     */
    private boolean tagged;

    public TagContainer(Context context) {
        super(context);
    }

    public TagContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the strip in the given colour.
     */
    public void drawTag(int color) {
        tagPaint.setColor(color);
        tagged = true;
        // FrameLayout skips onDraw by default; without this the strip would never show.
        setWillNotDraw(false);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (tagged) {
            // 6dp wide, from the left edge down the cell's current full height.
            canvas.drawRect(0, 0, AndroidUtilities.dp(6), getHeight(), tagPaint);
        }
    }
}
