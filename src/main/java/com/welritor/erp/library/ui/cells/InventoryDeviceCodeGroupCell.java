/*
 * A white GridLayout that works out its column count once from the screen width, fitting as many
 * 56 dp columns as the width allows. When showBorder is set, onDraw draws a top line and a left
 * line just outside the padded content area.
 */
package com.welritor.erp.library.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.GridLayout;

import com.welritor.android.AndroidUtilities;

public class InventoryDeviceCodeGroupCell extends GridLayout {
    private Paint borderPaint;
    private boolean showBorder = false;
    private int screenWidth = AndroidUtilities.displayMetrics.widthPixels;
    private int columnCount;

    public InventoryDeviceCodeGroupCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InventoryDeviceCodeGroupCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (borderPaint == null) {
            borderPaint = new Paint();
            borderPaint.setStrokeWidth(1);
            borderPaint.setColor(0xffd9d9d9);
        }

        // Integer division drops the remainder: a 1080 px width with dp(56) at 168 px gives 6
        // columns, leaving 72 px. The width used is the value read when the field was initialised.
        columnCount = screenWidth / AndroidUtilities.dp(56);
        setBackgroundColor(Color.WHITE);
        setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(4), AndroidUtilities.dp(16), 0);
        setColumnCount(columnCount);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // One pixel less than the padding, so the lines fall just above and just left of the first
        // child.
        int paddingLeft = AndroidUtilities.dp(16) - 1;
        int paddingTop = AndroidUtilities.dp(4) - 1;
        if (showBorder) {
            canvas.drawLine(paddingLeft, paddingTop, getWidth() - paddingLeft, paddingTop, borderPaint);
            canvas.drawLine(paddingLeft, paddingTop, paddingLeft, getHeight() - 1, borderPaint);
        }
    }
}
