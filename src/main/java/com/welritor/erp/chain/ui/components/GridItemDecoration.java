/*
 * Paints one-pixel grid lines over a RecyclerView's children after they are drawn.
 */
package com.welritor.erp.chain.ui.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Grid lines: a line along the bottom and the right edge of every visible child.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();

    public GridItemDecoration() {
        paint.setColor(0xffdcdcdc);
        paint.setStrokeWidth(1);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0, count = parent.getChildCount(); i < count; i++) {
            View child = parent.getChildAt(i);
            // getX and getY include translation, so the lines follow children that are moving.
            float left = child.getX();
            float top = child.getY();
            // Subtracting 1px puts the lines on the child's last column and row; for example, x 0
            // and width 100 give a right line at 99.
            float right = left + child.getWidth() - 1;
            float bottom = top + child.getHeight() - 1;
            c.drawLine(left, bottom, right, bottom, paint);
            c.drawLine(right, top, right, bottom, paint);
        }
    }
}
