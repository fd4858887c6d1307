/*
 * Renders a sales line in three parts: a title and subtitle on the left, a narrow right column
 * with the quantity above the amount, and a bottom divider inset 16dp on each side. Construction
 * only builds the views. setValue fills all four texts and is also what turns on drawing, so the
 * divider appears only once setValue has been called at least once.
 */
package com.welritor.erp.chain.ui.pos.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.auth.ThemeColors;

public class PosGoodListItemCell extends FrameLayout {
    private TextView titleView;
    private TextView subtitleView;
    private TextView quantityView;
    private TextView amountView;

    /**
     * An instance field that is always null when setupViews runs, so every cell gets its own
     * paint.
     */
    private Paint linePaint;

    public PosGoodListItemCell(Context context) {
        super(context);
        setupViews(context);
    }

    public PosGoodListItemCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public PosGoodListItemCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    private void setupViews(Context context) {
        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setColor(0xffd9d9d9);
            linePaint.setStrokeWidth(1);
        }

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // The 80dp right margin keeps the text block clear of the right column. That column takes
        // 48dp plus its 16dp right margin, which leaves a 16dp gap.
        addView(contentLayout, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT, 16, 8, 80, 8));
        {
            titleView = new TextView(context);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            titleView.setMaxLines(1);
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setTextColor(0xff212121);
            contentLayout.addView(titleView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0, 0, 4));

            subtitleView = new TextView(context);
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            subtitleView.setMaxLines(1);
            subtitleView.setSingleLine(true);
            subtitleView.setEllipsize(TextUtils.TruncateAt.END);
            subtitleView.setTextColor(0xff212121);
            contentLayout.addView(subtitleView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 4, 0, 0));
        }

        LinearLayout amountLayout = new LinearLayout(context);
        amountLayout.setOrientation(LinearLayout.VERTICAL);
        // Fixed 48dp width. Quantity or amount strings longer than that are cut off with an
        // ellipsis.
        addView(amountLayout, LayoutHelper.createFrame(48, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 8, 16, 8));
        {
            quantityView = new TextView(context);
            quantityView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            quantityView.setMaxLines(1);
            quantityView.setSingleLine(true);
            quantityView.setEllipsize(TextUtils.TruncateAt.END);
            quantityView.setTextColor(ThemeColors.primaryColor);
            quantityView.setGravity(Gravity.CENTER);
            // Height 0 with weight 1 on both children asks the column to split its height evenly
            // between quantity and amount.
            amountLayout.addView(quantityView, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, 0, 1.0f, 0, 0, 0, 4));

            amountView = new TextView(context);
            amountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            amountView.setMaxLines(1);
            amountView.setSingleLine(true);
            amountView.setEllipsize(TextUtils.TruncateAt.END);
            amountView.setTextColor(ThemeColors.primaryColor);
            amountView.setGravity(Gravity.CENTER);
            amountLayout.addView(amountView, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, 0, 1.0f, 0, 4, 0, 0));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The 16dp inset on each side lines up with the text block's left margin and the right
        // column's right margin.
        canvas.drawLine(AndroidUtilities.dp(16), getHeight() - 1, getWidth() - AndroidUtilities.dp(16), getHeight() - 1, linePaint);
    }

    public void setValue(String title, String subtitle, String quantity, String amount) {
        titleView.setText(title);
        subtitleView.setText(subtitle);
        // The quantity is shown with an x prefix, so "3" becomes "x3". A null quantity is
        // formatted as "xnull".
        quantityView.setText(String.format("x%s", quantity));
        amountView.setText(amount);

        // Until this runs, the ViewGroup default skips onDraw, so a cell never bound through
        // setValue shows no divider.
        setWillNotDraw(false);
    }
}
