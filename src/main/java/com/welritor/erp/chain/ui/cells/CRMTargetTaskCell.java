/*
 * Draws one target row as a fixed 24dp-tall strip. The left side shows the target name with its
 * current and target figures, the right side shows a description, and a horizontal bar's length
 * reflects current divided by target. setValue computes that ratio into scale and only then turns
 * drawing on, and onDraw reads scale to size the bar, so drawing relies on setValue having run
 * first. Each instance owns its Paint and recolours it before every shape it draws.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.db.entity.CRMTaskTargetEntity;

import java.math.BigDecimal;

import static com.welritor.android.AndroidUtilities.dp;

public class CRMTargetTaskCell extends LinearLayout {
    private TextView taskNameView;
    private TextView stateView;
    /**
     * Per-instance paint whose colour is reset before the divider, the marker and the bar on each
     * draw pass.
     */
    private Paint paint;
    /**
     * Private and never reassigned, so the divider line is drawn on every pass.
     */
    private boolean needDivider = true;
    /**
     * Ratio current/target rounded to four decimals, or exactly one when the target is zero; null
     * until setValue runs.
     */
    private BigDecimal scale;

    public CRMTargetTaskCell(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Scales a pixel span by the ratio: with scale 0.75 and a 200 px span it returns 150.
     */
    private float getValueWidth(int value) {
        return scale.multiply(new BigDecimal(value)).floatValue();
    }

    private void initView(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setStrokeWidth(1);
        }

        // The 40dp left and 16dp right padding line the text up with the marker and the bar limits
        // that onDraw uses as absolute x positions.
        setPadding(dp(40), dp(0), dp(16), dp(0));
        FrameLayout contentLayout = new FrameLayout(context);
        this.addView(contentLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER_VERTICAL));

        taskNameView = new TextView(context);
        taskNameView.setMaxLines(1);
        taskNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        taskNameView.setTextColor(0x80000000);
        taskNameView.setEllipsize(TextUtils.TruncateAt.END);
        taskNameView.setGravity(Gravity.CENTER_VERTICAL);
        // The 64dp right margin leaves room for stateView, which sits at the right edge of the
        // same frame.
        contentLayout.addView(taskNameView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 13, 0, 64, 0));

        stateView = new TextView(context);
        stateView.setSingleLine();
        stateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        stateView.setTextColor(0x80000000);
        stateView.setEllipsize(TextUtils.TruncateAt.END);
        stateView.setGravity(Gravity.CENTER_VERTICAL);
        contentLayout.addView(stateView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 8, 0, 8, 0));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            paint.setColor(0xFFd9d9d9);
            // Inset by the same 40dp and 16dp as the padding, on the last pixel row.
            canvas.drawLine(dp(40), getHeight() - 1, getWidth() - dp(16), getHeight() - 1, paint);
        }
        paint.setColor(0xFFBBDEFB);
        // A 5dp-wide marker from 40dp to 45dp, full height, just left of where the bar starts.
        canvas.drawRect(dp(40), 0, dp(45), getHeight(), paint);

        // 按完成比例绘制进度条，不超过右侧边界
        paint.setColor(0xFFFFE0B2);
        // The bar starts at 45dp and its full length is the width minus 45dp and 16dp, scaled by
        // the ratio; at density 2 with width 400 px the span is 400-90-32=278, and scale 0.5 gives
        // 139+90=229.
        float endSize = getValueWidth(getWidth() - dp(45) - dp(16)) + dp(45);
        float lastX = getWidth() - dp(16);
        // A ratio above one, meaning current exceeds target, would run past the right padding, so
        // the end is clamped there.
        if (endSize > lastX) {
            endSize = lastX;
        }
        canvas.drawRect(dp(45), 0, endSize, getHeight() - 1, paint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to exactly 24dp whatever the parent asks; the width spec passes through
        // unchanged.
        int height = MeasureSpec.makeMeasureSpec(dp(24), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, height);
    }

    public void setValue(CRMTaskTargetEntity entity) {
        BigDecimal currentDecimal = new BigDecimal(entity.currentVal);
        BigDecimal targetDecimal = new BigDecimal(entity.targetVal);
        // A zero target would make divide throw ArithmeticException, so it shows a full bar
        // instead; current 1 and target 3 give 0.3333 with HALF_UP rounding.
        scale = targetDecimal.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ONE : currentDecimal.divide(targetDecimal, 4, BigDecimal.ROUND_HALF_UP);
        // Both figures go through float and %.2f, so very large or very precise values are rounded
        // for display only.
        taskNameView.setText(String.format("%s (%.2f / %.2f)", entity.targetName, currentDecimal.floatValue(), targetDecimal.floatValue()));
        stateView.setText(entity.targetDesc);
        // LinearLayout skips onDraw by default; enabling it only here means onDraw never sees a
        // null scale through this path.
        setWillNotDraw(false);
    }
}
