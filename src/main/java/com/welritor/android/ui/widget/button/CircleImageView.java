/*
 * The circle's colour and ring width are set through their setters, each of which invalidates so
 * the next draw uses them. onDraw paints the circle and then lets ImageView draw the icon over it.
 */
package com.welritor.android.ui.widget.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

/**
 * An icon centred on a filled circle. The circle leaves a ring of ringWidth (a fraction of the
 * radius) free around it for a progress ring.
 */
public class CircleImageView extends ImageView {

    public interface OnFabViewListener {
        void onProgressVisibilityChanged(boolean progressVisible);
    }

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Fraction of the radius left free, expected between 0 and 1; at 0 the circle fills the
     * shorter side.
     */
    private float ringWidth;

    public CircleImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER);
    }

    public void setCircleColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    public void setRingWidth(float ringWidth) {
        this.ringWidth = ringWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Based on the shorter side, so a non-square view still gets a round circle centred in it.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // A 56 by 56 view has radius 28, so ringWidth 0.14 gives a circle of radius 24.08 and
        // leaves about 3.9 px free at the edge.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius * (1 - ringWidth), circlePaint);
        // Called after the circle is drawn so the icon sits on top.
        super.onDraw(canvas);
    }
}
