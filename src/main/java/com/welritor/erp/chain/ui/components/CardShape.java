/*
 * Fills its whole canvas with one solid color, choosing corner radii from cardStyle.
 */
package com.welritor.erp.chain.ui.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;

import com.welritor.android.AndroidUtilities;

public class CardShape extends ShapeDrawable {
  private Paint paint;
  private CardStyle cardStyle;

  public enum CardStyle {
    TOP, MIDDEL, BOTTOM
  }

  public CardShape(int color) {
    paint = new Paint();
    paint.setStyle(Paint.Style.FILL_AND_STROKE);
    paint.setColor(color);
  }

  @Override
  public void draw(Canvas canvas) {
    int cornerRadiusY = 0;
    int cornerRadiusX = 0;
    // The rectangle comes from the canvas size, not the drawable's bounds, so the fill covers
    // whatever canvas it is drawn on.
    RectF tempRect = new RectF(0,0, canvas.getWidth(), canvas.getHeight());
    // For MIDDEL or any other value both radii stay 0 and the fill is a plain rectangle.
    if (cardStyle == CardStyle.TOP) {
      cornerRadiusX = AndroidUtilities.dp(4);
    } else if (cardStyle == CardStyle.BOTTOM) {
      cornerRadiusY = AndroidUtilities.dp(4);
    }

    canvas.drawRoundRect(tempRect, cornerRadiusX, cornerRadiusY, paint);
  }
}
