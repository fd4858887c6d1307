/*
 * Draws a grey, 3dp-wide circular outline centred in the view.
 */
package com.welritor.erp.chain.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.welritor.android.AndroidUtilities;

/**
 * The round track of a progress ring, drawn as large as the view allows.
 */
public class ProgressBarView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ProgressBarView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(AndroidUtilities.dp(3));
        paint.setColor(0xffe0e0e0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the path, so the full stroke width is taken off before halving,
        // which keeps the ring inside the view. For example, 100px and a 9px stroke give a radius
        // of 45.5px, which reaches the edge at 50.
        float radius = (Math.min(getWidth(), getHeight()) - paint.getStrokeWidth()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
