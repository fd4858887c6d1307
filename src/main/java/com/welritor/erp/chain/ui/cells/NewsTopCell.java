/*
 * Shows a headline item as a 140dp image, with up to three lines of white title text over its
 * lower part on a translucent dark strip. setValue sets the title, the image path and a divider
 * flag. In onMeasure the flag adds one pixel to the fixed height, and in onDraw it draws a line in
 * that pixel. The static Paint is shared by every instance.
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

public class NewsTopCell extends FrameLayout {

    private static Paint paint;
    private CloudImageView iconView;
    private TextView nameView;

    private boolean needDivider = false;

    public NewsTopCell(Context context) {
        super(context);

        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }

        setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));

        iconView = CloudImageView.create(context);
        // The image and the caption strip are both pinned to the bottom with the same 8dp side
        // margins, so the caption covers the lower part of the image.
        addView(iconView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 140, Gravity.BOTTOM, 8, 0, 8, 0));

        FrameLayout nameLayout = new FrameLayout(context);
        nameLayout.setBackgroundColor(0x80000000);
        addView(nameLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM, 8, 0, 8, 0));

        nameView = new TextView(context);
        nameView.setTextColor(0xffffffff);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Always three lines high, so the caption strip keeps the same height for short and long
        // titles.
        nameView.setLines(3);
        nameView.setMaxLines(3);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setGravity(Gravity.TOP | Gravity.LEFT);
        nameLayout.addView(nameView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 8, 8, 8, 8));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            canvas.drawLine(AndroidUtilities.dp(16), getHeight() - 1, getWidth() - AndroidUtilities.dp(16), getHeight() - 1, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 140 + 16 is the image height plus the 8dp top and bottom padding. For example, if
        // dp(156) is 312 pixels, a row with a divider is 313 pixels and the line is drawn at y =
        // 312.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(140 + 16) + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    public void setValue(String name, String icon, boolean divider) {
        nameView.setText(name);
        iconView.setImagePath(icon);

        needDivider = divider;
        // onDraw only draws the divider, so drawing is skipped when none is wanted.
        setWillNotDraw(!divider);
    }
}
