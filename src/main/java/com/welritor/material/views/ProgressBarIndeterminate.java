/*
 * Draws a faint track with a half-width segment sweeping from left to right every CYCLE
 * milliseconds, timed by the uptime clock and redrawn each frame while shown.
 */
package com.welritor.material.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.welritor.android.AndroidUtilities;

/**
 * A thin bar with a segment running across it again and again while it is shown;
 * setBackgroundColor sets the bar's colour.
 */
public class ProgressBarIndeterminate extends View {

    /**
     * Duration of one sweep in milliseconds.
     */
    private static final long CYCLE = 1500;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = 0xff1e88e5;

    public ProgressBarIndeterminate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setBackgroundColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.max(getSuggestedMinimumHeight(), AndroidUtilities.dp(2));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        // Same track tint as the determinate bar: the colour's RGB at alpha 0x40.
        paint.setColor(color & 0x00ffffff | 0x40000000);
        canvas.drawRect(0, 0, width, getHeight(), paint);
        float phase = (SystemClock.uptimeMillis() % CYCLE) / (float) CYCLE;
        // The left edge runs from -0.5 to 1.0 widths: with width 200 at phase 0.5, left is 50 and
        // the segment spans 50 to 150.
        float left = (phase * 1.5f - 0.5f) * width;
        paint.setColor(color);
        // Clamping to the view's edges makes the segment enter and leave partly hidden instead of
        // drawing outside the view.
        canvas.drawRect(Math.max(0, left), 0, Math.min(width, left + width * 0.5f), getHeight(), paint);
        // Frames are requested only while the view is shown, so a hidden bar stops animating.
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
