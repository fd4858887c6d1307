/*
 * Draws a faint full-width track with a solid part whose width is the clamped share of progress
 * between min and max.
 */
package com.welritor.material.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.welritor.android.AndroidUtilities;

/**
 * A thin bar filled from the left by progress between min and max; setBackgroundColor sets the
 * bar's colour (the unfilled part shows it faintly).
 */
public class ProgressBarDeterminate extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = 0xff1e88e5;
    private int min;
    /**
     * With the defaults 0 and 100, progress is a percentage.
     */
    private int max = 100;
    private int progress;

    public ProgressBarDeterminate(Context context) {
        this(context, null);
    }

    public ProgressBarDeterminate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setBackgroundColor(int color) {
        this.color = color;
        invalidate();
    }

    /**
     * None of the setters check their values against each other; onDraw clamps the result instead.
     */
    public void setMin(int min) {
        this.min = min;
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The bar is at least 2dp tall; the width comes from the parent's spec.
        int height = Math.max(getSuggestedMinimumHeight(), AndroidUtilities.dp(2));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track keeps the colour's RGB and replaces its alpha with 0x40: 0xff1e88e5 becomes
        // 0x401e88e5.
        paint.setColor(color & 0x00ffffff | 0x40000000);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        // The fraction is clamped to 0..1: with min 0 and max 100, progress 30 fills 0.3 and 150
        // fills all; if max is not above min, nothing is filled, which also avoids dividing by
        // zero.
        float fraction = max > min ? Math.max(0, Math.min(1, (progress - min) / (float) (max - min))) : 0;
        paint.setColor(color);
        canvas.drawRect(0, 0, getWidth() * fraction, getHeight(), paint);
    }
}
