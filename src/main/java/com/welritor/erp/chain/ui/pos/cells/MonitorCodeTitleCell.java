/*
 * A 32dp single-line caption row in the theme's primary text colour, with an optional 1px bottom
 * divider that is set together with the text through setValue.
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
import com.welritor.erp.chain.R;

public class MonitorCodeTitleCell extends LinearLayout {
    private TextView titleView;
    private boolean showDivider;
    /**
     * This paint belongs to each instance, unlike the shared one in the other cells, so the null
     * check in initViews is always true when a cell is built.
     */
    private Paint dividerPaint;

    public MonitorCodeTitleCell(Context context) {
        super(context);
        initViews(context);
    }

    public MonitorCodeTitleCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MonitorCodeTitleCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        if (dividerPaint == null) {
            dividerPaint = new Paint();
            dividerPaint.setColor(0xffd9d9d9);
            dividerPaint.setStrokeWidth(1);
        }
        titleView = new TextView(context);
        titleView.setTextColor(getResources().getColor(R.color.text_primary_color));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        titleView.setLines(1);
        titleView.setMaxLines(1);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        // Placed in a horizontal LinearLayout, the default orientation, with 16dp side margins.
        addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL
                , 16, 0, 16, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showDivider) {
            // Inset by the padding so the line matches the content width.
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, dividerPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is replaced with exactly 32dp, plus one pixel for the divider row.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(32) + (showDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    public void setValue(String title, boolean divider) {
        titleView.setText(title);
        showDivider = divider;
        // With no divider the view skips drawing, so onDraw is not called.
        setWillNotDraw(!divider);
    }
}
