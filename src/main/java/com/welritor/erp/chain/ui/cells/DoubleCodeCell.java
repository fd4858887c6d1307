/*
 * A 48dp row with a single-line name on the left and an icon in a 56 by 48 dp slot on the right,
 * plus an optional divider below. setValue fills both views and sets the divider flag. The divider
 * paint is static and shared by all instances.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

public class DoubleCodeCell extends FrameLayout {

    private ImageView iconView;
    private TextView nameView;
    private static Paint paint;

    private boolean needDivider = false;

    public DoubleCodeCell(Context context) {
        super(context);

        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xFFd9d9d9);
            paint.setStrokeWidth(1);
        }

        nameView = new TextView(context);
        nameView.setTextColor(0xff000000);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setGravity(Gravity.LEFT | Gravity.TOP);
        nameView.setTextSize(20);
        addView(nameView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT, 16, 0, 64, 0));

        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        addView(iconView, LayoutHelper.createFrame(56, 48, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // This line has no inset and runs the full width on the last pixel row.
            canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = AndroidUtilities.dp(48);
        // One extra pixel is added when a divider is shown, so the line sits below the 48dp of
        // content instead of covering it; at density 2 that gives 97 px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    public void setValue(String name, int resId, boolean divider) {
        nameView.setText(name);
        iconView.setImageResource(resId);
        needDivider = divider;
        // willNotDraw is cleared only when a divider is wanted; otherwise onDraw would be skipped
        // and the line would never appear.
        setWillNotDraw(!divider);
    }
}
