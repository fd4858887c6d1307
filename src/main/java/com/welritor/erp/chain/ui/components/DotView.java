/*
 * Draws a filled circle at a fixed size, recoloured through updateDotColor.
 */
package com.welritor.erp.chain.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.welritor.android.AndroidUtilities;

/**
 * A 10dp coloured dot, centred in a box as high as one 16sp text line so that it lines up with
 * the first line of the text beside it.
 */
public class DotView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DotView(Context context) {
        super(context);
        paint.setColor(0xffbdbdbd);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size ignores the parent's specs: it is always 10dp wide and 22dp high.
        setMeasuredDimension(AndroidUtilities.dp(10), AndroidUtilities.dp(22));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A 5dp radius is half the width, so the dot spans the full width and is centred in the
        // 22dp height.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, AndroidUtilities.dp(5), paint);
    }

    public void updateDotColor(int color) {
        paint.setColor(color);
        // invalidate is needed because changing the paint alone does not repaint the view.
        invalidate();
    }
}
