// Stand-in for the scan-frame overlay of the QRCodeReaderView sample (not in the served qrcodereaderview 2.0.2): dims the preview around a centred square and draws its border.
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class BorderOverlayView extends View {
    private final Paint shade = new Paint();
    private final Paint border = new Paint();

    public BorderOverlayView(Context context) {
        super(context);
        shade.setColor(0x80000000);
        border.setColor(0xff4caf50);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        int side = Math.min(w, h) * 2 / 3;
        int left = (w - side) / 2;
        int top = (h - side) / 2;
        canvas.drawRect(0, 0, w, top, shade);
        canvas.drawRect(0, top + side, w, h, shade);
        canvas.drawRect(0, top, left, top + side, shade);
        canvas.drawRect(left + side, top, w, top + side, shade);
        canvas.drawRect(left, top, left + side, top + side, border);
    }
}
