/*
 * Lays out a goods entry for selling. The left side holds a title and up to two lines of
 * description. A fixed-width right column holds the price, with an optional unit underneath, and a
 * divider runs along the bottom. setValue binds all four values and enables drawing, so the
 * divider is painted only after the first bind. A missing unit collapses its row instead of
 * leaving a blank line.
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

public class PosSalesGoodsItemCell extends FrameLayout {
    private TextView titleView;
    private TextView descriptionView;
    private TextView priceView;
    private TextView unitView;

    /**
     * An instance field that is null on every construction, so each cell builds its own paint.
     */
    private Paint linePaint;

    public PosSalesGoodsItemCell(Context context) {
        super(context);
        setupViews(context);
    }

    public PosSalesGoodsItemCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public PosSalesGoodsItemCell(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // The 80dp right margin reserves room for the 48dp price column and its 16dp right margin,
        // plus a 16dp gap.
        addView(contentLayout, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT, 16, 8, 80, 8));
        {
            titleView = new TextView(context);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            titleView.setMaxLines(1);
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setTextColor(0xff212121);
            contentLayout.addView(titleView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0, 0, 4));

            descriptionView = new TextView(context);
            descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // Unlike the single-line title, the description may wrap to a second line before it is
            // ellipsized.
            descriptionView.setMaxLines(2);
            descriptionView.setEllipsize(TextUtils.TruncateAt.END);
            descriptionView.setTextColor(0x80000000);
            contentLayout.addView(descriptionView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        LinearLayout priceLayout = new LinearLayout(context);
        priceLayout.setOrientation(LinearLayout.VERTICAL);
        // MATCH_PARENT height lets the price column span the full row height, which a two-line
        // description can make taller.
        addView(priceLayout, LayoutHelper.createFrame(48, LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 8, 16, 8));
        {
            priceView = new TextView(context);
            priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            priceView.setMaxLines(1);
            priceView.setSingleLine(true);
            priceView.setEllipsize(TextUtils.TruncateAt.END);
            priceView.setTextColor(ThemeColors.primaryColor);
            priceView.setGravity(Gravity.CENTER);
            priceLayout.addView(priceView, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            unitView = new TextView(context);
            unitView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            unitView.setMaxLines(1);
            unitView.setSingleLine(true);
            unitView.setEllipsize(TextUtils.TruncateAt.END);
            unitView.setTextColor(0x60000000);
            unitView.setGravity(Gravity.CENTER);
            priceLayout.addView(unitView, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM, 0, 2, 0, 0));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset 16dp on each side and drawn at height - 1 so the one-pixel line stays inside the
        // bounds.
        canvas.drawLine(AndroidUtilities.dp(16), getHeight() - 1, getWidth() - AndroidUtilities.dp(16), getHeight() - 1, linePaint);
    }

    public void setValue(String title, String description, String price, String unit) {
        titleView.setText(title);
        descriptionView.setText(description);
        priceView.setText(price);
        // TextUtils.isEmpty covers both null and "". GONE, unlike INVISIBLE, frees the unit's
        // space so the price stands alone in the column.
        if (TextUtils.isEmpty(unit)) {
            unitView.setVisibility(GONE);
        } else {
            unitView.setVisibility(VISIBLE);
            unitView.setText(unit);
        }

        // Drawing is enabled only here, so an unbound cell shows no divider.
        setWillNotDraw(false);
    }
}
