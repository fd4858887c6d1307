/*
 * Compact KPI tile: a two-line caption, an orange value and a small description stacked vertically
 * and centred, with an optional vertical divider on the right edge. setValue fills all three texts
 * and decides whether the divider is drawn, turning view drawing on or off to match.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

public class KPICell extends LinearLayout {
    /**
     * Static, so one Paint is created by the first instance and shared by every KPICell after it.
     */
    private static Paint paint;
    private TextView captionTextView;
    private TextView valueTextView;
    private TextView descTextView;
    private boolean needDivider = false;

    public KPICell(Context context) {
        super(context);
        init(context);
    }

    public KPICell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KPICell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));
        captionTextView = new TextView(context);
        captionTextView.setTextColor(0xff212121);
        captionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // Lines and max lines are both 2, so the caption always takes two rows of height and tiles
        // with one-line and two-line captions line up.
        captionTextView.setLines(2);
        captionTextView.setMaxLines(2);
        captionTextView.setEllipsize(TextUtils.TruncateAt.END);
        captionTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(captionTextView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 0));

        valueTextView = new TextView(context);
        valueTextView.setTextColor(0xfff57c00);
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        valueTextView.setSingleLine(true);
        valueTextView.setLines(1);
        valueTextView.setMaxLines(1);
        valueTextView.setEllipsize(TextUtils.TruncateAt.END);
        valueTextView.setGravity(Gravity.CENTER);
        addView(valueTextView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                0, 2, 0, 0));

        descTextView = new TextView(context);
        descTextView.setTextColor(0x60000000);
        descTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        descTextView.setSingleLine(true);
        descTextView.setLines(1);
        descTextView.setMaxLines(2);
        descTextView.setEllipsize(TextUtils.TruncateAt.END);
        descTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(descTextView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // Vertical line at x = width - 1, inset by dp(8) at top and bottom to match the tile's
            // padding rather than touching the rows around it.
            canvas.drawLine(getWidth() - 1, AndroidUtilities.dp(8), getWidth() - 1, getHeight() - AndroidUtilities.dp(8), paint);
        }
    }

    public void setValue(CharSequence caption, CharSequence value, CharSequence desc, boolean needDivider) {
        this.needDivider = needDivider;
        captionTextView.setText(caption);
        // TextUtils.isEmpty is true for null as well as for an empty sequence, so both become an
        // empty string here and below.
        valueTextView.setText(TextUtils.isEmpty(value) ? "" : value);
        descTextView.setText(TextUtils.isEmpty(desc) ? "" : desc);
        // A LinearLayout skips onDraw while willNotDraw is set, so this enables drawing only for
        // tiles that need the divider.
        setWillNotDraw(!needDivider);
    }
}
