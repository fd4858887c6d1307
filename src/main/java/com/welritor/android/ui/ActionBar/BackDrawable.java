/*
 * Draws a stroked icon centered in its bounds with one Paint. With close set it draws two
 * diagonals forming a cross; otherwise a horizontal line with two arms meeting at its left end
 * forms a left-pointing arrow. setColor restyles the strokes and redraws.
 */
package com.welritor.android.ui.ActionBar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.welritor.android.AndroidUtilities;

/**
 * A back arrow drawn in code (24dp), or a cross when made with close = true.
 */
public class BackDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final boolean close;

    public BackDrawable(boolean close) {
        this.close = close;
        paint.setColor(0xffffffff);
        paint.setStrokeWidth(AndroidUtilities.dp(2));
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setColor(int color) {
        // This also replaces the alpha, since the color carries one; an earlier setAlpha is lost.
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        float cx = getBounds().centerX();
        float cy = getBounds().centerY();
        // Every stroke reaches h from the center, so the figure spans about 14 dp square inside
        // the 24 dp intrinsic size, leaving room for the round caps.
        float h = AndroidUtilities.dp(7);
        if (close) {
            canvas.drawLine(cx - h, cy - h, cx + h, cy + h, paint);
            canvas.drawLine(cx - h, cy + h, cx + h, cy - h, paint);
        } else {
            canvas.drawLine(cx - h, cy, cx + h, cy, paint);
            // Both arms start at the arrow tip (cx - h, cy) and end at cx, h above and h below,
            // giving the left-pointing head.
            canvas.drawLine(cx - h, cy, cx, cy - h, paint);
            canvas.drawLine(cx - h, cy, cx, cy + h, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because only thin strokes are painted and the rest of the bounds shows
        // through.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return AndroidUtilities.dp(24);
    }

    @Override
    public int getIntrinsicHeight() {
        return AndroidUtilities.dp(24);
    }
}
