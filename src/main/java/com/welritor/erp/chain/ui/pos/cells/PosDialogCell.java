/*
 * A 32dp-high single-line text row for dialog lists, padded 8dp on each side, with an optional
 * divider drawn by onDraw. setValue sets the text and the divider flag together. The flag also
 * toggles setWillNotDraw, so drawing runs only when a line is wanted.
 */
package com.welritor.erp.chain.ui.pos.cells;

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

public class PosDialogCell extends LinearLayout {

    /**
     * Shared by every instance and created on the first construction.
     */
    private static Paint separatorPaint;

    private TextView textView;

    private boolean showDivider;

    public PosDialogCell(Context context) {
        super(context);
        initViews(context);
    }

    public PosDialogCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PosDialogCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        if (separatorPaint == null) {
            separatorPaint = new Paint();
            separatorPaint.setColor(0xFFD9D9D9);
            separatorPaint.setStrokeWidth(1);
        }

        setPadding(AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8), 0);

        textView = new TextView(context);
        textView.setTextColor(0xff212121);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        textView.setLines(1);
        textView.setMaxLines(1);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.LEFT);
        // The 16dp left margin adds to the 8dp padding, so the text starts 24dp from the left
        // edge.
        addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL, 16, 0, 8, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showDivider) {
            // The line spans the full width, ignoring padding, at y equal to getHeight().
            canvas.drawLine(0, getHeight(), getWidth(), getHeight(), separatorPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always exactly 32dp, whatever the parent allows; the width spec passes
        // through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(32), MeasureSpec.EXACTLY));
    }

    /**
     * The divider flag and setWillNotDraw change together, so onDraw runs only when the line is
     * wanted.
     */
    public void setValue(String value, boolean divider) {
        textView.setText(value);
        showDivider = divider;
        setWillNotDraw(!divider);
    }
}
