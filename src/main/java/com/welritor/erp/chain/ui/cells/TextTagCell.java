/*
 * A compact, centered text row, exactly 34 dp tall, with 14 sp single-line semi-transparent text
 * and an optional bottom divider. It has the same structure as TextInfoCell at a smaller size.
 * setValue is the only way to set the text and toggle the divider.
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

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

public class TextTagCell extends LinearLayout {

    private TextView textView;

    /**
     * Per-instance stroke paint for the divider, created once in initView.
     */
    private Paint paint;
    private boolean needDivider;

    public TextTagCell(Context context) {
        super(context);
        initView(context);
    }

    public TextTagCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TextTagCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setStrokeWidth(1);
            paint.setColor(0xffd9d9d9);
            paint.setStyle(Paint.Style.STROKE);
        }
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        textView = new TextView(context);
        textView.setTextColor(0x80000000);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER);
        // Both dimensions are MATCH_PARENT, so the text view fills the fixed-height row and its
        // own center gravity places the text. The 16 dp side margins bound where the ellipsis
        // starts.
        addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT,
                Gravity.CENTER, 16, 0, 16, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // Drawn in the last pixel row of the 34 dp height rather than in an extra row.
            canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fixed height: the parent's height spec is discarded and the width spec is passed
        // through.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(34), MeasureSpec.EXACTLY));
    }

    public void setValue(String name, boolean divider) {
        textView.setText(name);
        needDivider = divider;
        // Drawing stays disabled unless a divider is requested, since a LinearLayout skips onDraw
        // by default.
        setWillNotDraw(!needDivider);
    }
}
