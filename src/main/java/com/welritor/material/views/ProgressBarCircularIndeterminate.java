/*
 * Draws an arc that spins and grows and shrinks, driven only by the uptime clock, redrawing itself
 * each frame while it is shown.
 */
package com.welritor.material.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.welritor.android.AndroidUtilities;

/**
 * A spinning arc that grows and shrinks while it is shown; setBackgroundColor sets the arc's
 * colour.
 */
public class ProgressBarCircularIndeterminate extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public ProgressBarCircularIndeterminate(Context context) {
        this(context, null);
    }

    public ProgressBarCircularIndeterminate(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke width also sets the inset in onDraw, so a change here changes the ring's
        // size.
        paint.setStrokeWidth(AndroidUtilities.dp(3));
        // Default arc colour, used until setBackgroundColor replaces it.
        paint.setColor(0xff1e88e5);
    }

    @Override
    public void setBackgroundColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 32dp is the preferred size; resolveSize lets an exact spec override it and keeps it
        // within an AT_MOST limit.
        int size = AndroidUtilities.dp(32);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float inset = paint.getStrokeWidth();
        float left = (getWidth() - size) / 2 + inset;
        float top = (getHeight() - size) / 2 + inset;
        // The ring is the largest centred square, inset by one stroke width on each side: a 100x60
        // view with a 3px stroke gives an oval from (23, 3) to (77, 57).
        oval.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        long time = SystemClock.uptimeMillis();
        // 0.36 degrees per millisecond is one full turn per second: at 250 ms into a second, the
        // start is 90 degrees.
        float start = (time % 1000) * 0.36f;
        // The sweep follows |sin| over a 3-second period, from 30 degrees at the start of each
        // period to 270 at its midpoint.
        float sweep = 30 + 240 * (float) Math.abs(Math.sin(time % 3000 * Math.PI / 3000));
        canvas.drawArc(oval, start, sweep, false, paint);
        // Frames are requested only while the view is shown, so a hidden view stops animating.
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
