/*
 * A vertical two-line text block, a dark title above a grey value, each limited to two lines with
 * an end ellipsis. It has an optional full-width bottom divider drawn on the bottom pixel row.
 * setValue fills both texts and the divider flag in one call.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;

public class VIPBuyGoodsBICell extends LinearLayout {

    private TextView textView;
    private TextView valueView;
    /**
     * One Paint shared by every instance, created by the first constructor call with a grey colour
     * and a 1px stroke.
     */
    private static Paint paint;

    private boolean needDivider=false;

    public VIPBuyGoodsBICell(Context context) {
        super(context);
        init(context);
    }

    public VIPBuyGoodsBICell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VIPBuyGoodsBICell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }

        setOrientation(VERTICAL);

        textView = new TextView(context);
        textView.setTextColor(0xff212121);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setMaxLines(2);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // The 10dp top margin here and the 10dp bottom margin on the value frame the pair. There
        // is no onMeasure override, so the height is simply the wrapped text plus these margins.
        addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 10, 16, 0));

        valueView = new TextView(context);
        valueView.setTextColor(0xff757575);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        valueView.setMaxLines(2);
        valueView.setEllipsize(TextUtils.TruncateAt.END);
        valueView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addView(valueView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 4, 16, 10));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // The line runs the full width with no inset, on the last pixel row of the content
            // rather than in an added row.
            canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, paint);
        }
    }

    /**
     * needDivider and setWillNotDraw change together, so onDraw runs only when a divider is
     * wanted.
     */
    public void setValue(CharSequence text, CharSequence value, boolean divider) {
        textView.setText(text);
        valueView.setText(value);
        needDivider = divider;
        setWillNotDraw(!divider);
    }

    public void setValueTextColor(int color) {
        valueView.setTextColor(color);
    }
}
