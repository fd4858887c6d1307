/*
 * Presents a selectable 80dp row holding a title, a description of up to two lines and, at the
 * right, a column with a 48dp progress view above a small tip label. setValue fills the texts and
 * decides whether a full-width divider is drawn along the bottom edge. The three constructors
 * share initView, so the row looks the same whether built in code or inflated from a layout.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.ThemeColors;
import com.welritor.erp.chain.ui.components.ProgressBarView;

public class TodayReportCell extends FrameLayout {
    private TextView missionCountTitleView;
    private TextView missionCountDescView;
    private ProgressBarView countDownView;
    private TextView clickShowText;

    /**
     * Held per instance and created in initView; only onDraw uses it.
     */
    private Paint dividerPaint;
    private boolean needDivider;

    public TodayReportCell(Context context) {
        super(context);
        initView(context);
    }

    public TodayReportCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TodayReportCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        if (dividerPaint == null) {
            dividerPaint = new Paint();
            dividerPaint.setStrokeWidth(1);
            dividerPaint.setColor(0xffd9d9d9);
        }

        // Gives the row its pressed and selected feedback from the list selector drawable.
        setBackgroundResource(R.drawable.list_selector);

        missionCountTitleView = new TextView(context);
        missionCountTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        missionCountTitleView.setTextColor(0xFF212121);
        missionCountTitleView.setGravity(Gravity.CENTER);
        missionCountTitleView.setSingleLine(true);
        missionCountTitleView.setMaxLines(1);
        // The 80dp right margin keeps the one-line title clear of the right-hand column.
        addView(missionCountTitleView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT,
                Gravity.LEFT | Gravity.TOP, 16, 8, 80, 0));

        missionCountDescView = new TextView(context);
        missionCountDescView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        missionCountDescView.setTextColor(0x80000000);
        missionCountDescView.setMaxLines(2);
        // Starts 36dp down, below the 16sp title that begins at 8dp. It stops 112dp from the right
        // edge so its two lines do not run under the column.
        addView(missionCountDescView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT,
                Gravity.LEFT | Gravity.TOP, 16, 36, 112, 0));

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // The column fills the row height and sits 16dp from the right edge; its children stack
        // from the top.
        addView(linearLayout, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT,
                Gravity.RIGHT, 0, 0, 16, 0));

        countDownView = new ProgressBarView(context);
        linearLayout.addView(countDownView, LayoutHelper.createLinear(48, 48, Gravity.CENTER_HORIZONTAL, 0, 8, 0, 0));

        clickShowText = new TextView(context);
        // Default label, replaced by the tipText passed to setValue.
        clickShowText.setText("点击查看");
        clickShowText.setMaxLines(1);
        clickShowText.setSingleLine(true);
        clickShowText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        clickShowText.setTextColor(ThemeColors.backgroundColor);
        linearLayout.addView(clickShowText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT,
                LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 4, 0, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws the normal content first so the divider line ends up on top of it.
        super.onDraw(canvas);

        if (needDivider) {
            // Spans the full width, with no side inset.
            canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, dividerPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec from the parent is ignored; every row is exactly 80dp.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(80), MeasureSpec.EXACTLY));
    }

    public void setValue(CharSequence title, CharSequence desc, float value, String tipText, boolean divider) {
        needDivider = divider;
        missionCountTitleView.setText(title);
        missionCountDescView.setText(desc);
        clickShowText.setText(tipText);
        // onDraw is skipped unless a divider was requested.
        setWillNotDraw(!needDivider);
    }
}
