/*
 * A drawable that fills its bounds with a flat color and overlays a square grid of 1 dp lines
 * every 9 dp, measured from the top-left corner of the bounds.
 */
package com.welritor.erp.chain.ui.sign;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.welritor.android.AndroidUtilities;

public class GridBackgroundDrawable extends Drawable {

    private Paint fillPaint = new Paint();
    private Paint linePaint;

    public GridBackgroundDrawable() {
        fillPaint.setColor(0xffded7d6);

        linePaint = new Paint();
        linePaint.setColor(0xffc6bfbe);
        linePaint.setStrokeWidth(AndroidUtilities.dp(1));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        canvas.drawRect(r, fillPaint);

        // Integer division counts whole cells. If dp(9) is 27 px, a 100 px width gives 3 vertical
        // lines, at left+27, 54 and 81. No line is drawn on the left or top edge, and an exact
        // multiple puts the last line on the right edge.
        int size = AndroidUtilities.dp(9);
        int wCount = r.width() / size;
        int hCount = r.height() / size;

        int l = r.left;
        int t = r.top;

        for (int i = 0; i < wCount; i++) {
            canvas.drawLine(l + (i + 1) * size, t, l + (i + 1) * size, t + r.height(), linePaint);
        }
        for (int i = 0; i < hCount; i++) {
            canvas.drawLine(l, t + (i + 1) * size, l + r.width(), t + (i + 1) * size, linePaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public int getIntrinsicWidth() {
        return 0;
    }

    @Override
    public int getIntrinsicHeight() {
        return 0;
    }
}
