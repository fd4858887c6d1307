/*
 * Lays out one news row: a two-line title and a one-line time string on the left, and a 64dp image
 * at the top right, in a row of fixed height. setValue fills all three views and sets the divider
 * flag. Two methods read that flag: onMeasure adds one pixel of height for it, and onDraw draws
 * the line in that pixel. The divider Paint is static, so every NewsCell draws with the same one.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.library.image.ImageLoader2;

public class NewsCell extends NewsBaseCell {

    /**
     * The first constructed cell creates it and later cells reuse it; nothing here changes its
     * colour or width afterwards.
     */
    private static Paint paint;

    private TextView nameView;
    private TextView timeView;

    private boolean needDivider = false;
    private ImageView iconView;

    public NewsCell(Context context) {
        super(context);

        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }

        setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));

        nameView = new TextView(context);
        nameView.setTextColor(0xff212121);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        nameView.setLines(2);
        nameView.setMaxLines(2);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setGravity(Gravity.TOP | Gravity.LEFT);
        // The 80dp right margin keeps the title clear of the 64dp icon and its 8dp margins on both
        // sides. The time view below uses the same margin.
        addView(nameView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 8, 0, 80, 0));

        timeView = new TextView(context);
        timeView.setTextColor(0xffa9a9a9);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        timeView.setSingleLine(true);
        timeView.setMaxLines(1);
        timeView.setEllipsize(TextUtils.TruncateAt.END);
        timeView.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        addView(timeView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM, 8, 0, 80, 0));

        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        addView(iconView, LayoutHelper.createFrame(64, 64, Gravity.TOP | Gravity.RIGHT, 8, 0, 8, 0));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // Drawn on the last pixel row, which onMeasure adds only when needDivider is set, and
            // inset 16dp from each side.
            canvas.drawLine(AndroidUtilities.dp(16), getHeight() - 1, getWidth() - AndroidUtilities.dp(16), getHeight() - 1, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is ignored. For example, if dp(80) is 160 pixels and a divider
        // is wanted, the row is 161 pixels tall and the line falls at y = 160.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(80) + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    @Override
    public void setValue(String name, String icon, CharSequence time, boolean divider) {
        nameView.setText(name);
        timeView.setText(time);
        ImageLoader2.loadImage(getContext(), icon, iconView);

        needDivider = divider;
        // onDraw does nothing but draw the divider, so drawing is switched off when there is none.
        setWillNotDraw(!divider);
    }
}
