/*
 * Shows one fixed-height row with up to two ellipsized lines of text on the left, a 40dp rounded
 * image loaded from a path on the right, and an optional bottom divider. The divider flag set by
 * setValue drives both measuring, which adds one pixel, and drawing, which paints the line into
 * that pixel.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.images.ui.CloudImageView;

public class TodayActivityCell extends FrameLayout {

    /**
     * Shared by every instance; the first constructor call creates it and later cells reuse it.
     */
    private static Paint paint;

    private TextView nameView;
    private CloudImageView iconView;

    private boolean needDivider = false;

    public TodayActivityCell(Context context) {
        super(context);
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }

        setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));

        nameView = new TextView(context);
        nameView.setTextColor(0xff212121);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        nameView.setLines(2);
        nameView.setMaxLines(2);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setGravity(Gravity.LEFT | Gravity.TOP);
        // The 56dp right margin keeps the text clear of the icon: 8dp icon margin + 40dp icon +
        // 8dp gap.
        addView(nameView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT,
                Gravity.LEFT | Gravity.TOP, 8, 0, 56, 0));

        iconView = CloudImageView.create(context);
        iconView.setRound(2);

        addView(iconView, LayoutHelper.createFrame(40, 40, Gravity.RIGHT | Gravity.TOP, 8, 0, 8, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only reached when setValue passed true, because setWillNotDraw otherwise skips onDraw
        // entirely.
        if (needDivider) {
            canvas.drawLine(AndroidUtilities.dp(16), getHeight() - 1, getWidth() - AndroidUtilities.dp(16),
                    getHeight() - 1, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: with a divider the row is 56dp plus 1px, so the line at getHeight() - 1 lies
        // below the 56dp content area.
        int height = AndroidUtilities.dp(56) + (needDivider ? 1 : 0);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public void setValue(String name, String path, boolean divider) {
        nameView.setText(name);
        iconView.setImagePath(path);
        needDivider = divider;
        // Follows the flag update so the view is drawn only when there is a line to draw.
        setWillNotDraw(!needDivider);
    }
}
