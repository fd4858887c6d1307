/*
 * A 48dp list row showing an icon, a one-line name and an optional right-aligned value, with an
 * optional 1px divider along the bottom. setText hides the value, while setTextAndValue fills it
 * and shows it. Both store the divider flag, which onMeasure uses to add one pixel of height and
 * onDraw uses to draw the line. Measuring is done by hand: the icon gets a fixed 56dp column, the
 * value is capped to part of the remaining width, and the name takes what is left.
 */
package com.welritor.erp.chain.ui.pos.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.auth.ThemeColors;

public class CustomerVIPCell extends FrameLayout {
    private ImageView iconView;
    private TextView nameView;
    private TextView valueView;

    private boolean showDivider;
    /**
     * Shared by all instances and created by the first one constructed.
     */
    private static Paint dividerPaint;

    public CustomerVIPCell(Context context) {
        super(context);
        initViews(context);
    }

    public CustomerVIPCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CustomerVIPCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        if (dividerPaint == null) {
            dividerPaint = new Paint();
            dividerPaint.setColor(0xffd9d9d9);
            dividerPaint.setStrokeWidth(1);
        }
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        // The icon column is 56dp wide, and the name starts at 64dp, which leaves an 8dp gap.
        addView(iconView, LayoutHelper.createFrame(56, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        nameView = new TextView(context);
        nameView.setTextColor(0xFF212121);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
        nameView.setLines(1);
        nameView.setMaxLines(1);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addView(nameView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, 64, 0, 16, 0));
        valueView = new TextView(context);
        valueView.setTextColor(ThemeColors.backgroundColor);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
        valueView.setLines(1);
        valueView.setMaxLines(1);
        valueView.setSingleLine(true);
        valueView.setEllipsize(TextUtils.TruncateAt.END);
        valueView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        addView(valueView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.RIGHT | Gravity.TOP, 16, 0, 16, 0));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showDivider) {
            // Drawn on the last pixel row, which onMeasure reserves when the divider is on.
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, dividerPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Width follows the parent spec; the height spec is ignored, giving 48dp plus one pixel
        // when there is a divider.
        setMeasuredDimension(width, AndroidUtilities.dp(48) + (showDivider ? 1 : 0));
        iconView.measure(MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(56), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        int contentWidth = getMeasuredWidth() - (getPaddingLeft() + getPaddingRight());
        // Example at density 2 with a 400px width and no padding: content is 400 - 160 = 240px and
        // the value may use up to 160px. A value measuring 100px then leaves the name 240 - 100 -
        // 16 = 124px.
        contentWidth -= AndroidUtilities.dp(80);

        int valueWidth = contentWidth * 2 / 3;
        int captionWidth = contentWidth;
        // An INVISIBLE value, as left by setText, is not measured, so the name gets the full
        // content width.
        if (valueView.getVisibility() == VISIBLE) {
            valueView.measure(MeasureSpec.makeMeasureSpec(valueWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
            captionWidth -= (valueView.getMeasuredWidth() + AndroidUtilities.dp(8));
        }
        nameView.measure(MeasureSpec.makeMeasureSpec(captionWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    public void setText(int iconResId, String text, boolean divider) {
        iconView.setImageResource(iconResId);
        nameView.setText(text);
        valueView.setVisibility(INVISIBLE);
        showDivider = divider;
        // willNotDraw is cleared only when a divider is wanted, so onDraw runs only in that case.
        setWillNotDraw(!divider);
    }

    public void setTextAndValue(int iconResId, String name, String prefix, String value, boolean divider) {
        iconView.setImageResource(iconResId);
        nameView.setText(name);
        if (!TextUtils.isEmpty(value)) {
            // The value is shortened in the middle to fit 144dp before the prefix is put in front,
            // giving the prefix, a space, then the value.
            CharSequence text = TextUtils.ellipsize(value, valueView.getPaint(), AndroidUtilities.dp(144), TextUtils.TruncateAt.MIDDLE);
            SpannableString valueText = new SpannableString(String.format("%s %s", prefix, text.toString()));
            valueView.setText(valueText);
        } else {
            // Without a value only the prefix is shown.
            valueView.setText(prefix);
        }
        valueView.setVisibility(VISIBLE);
        showDivider = divider;
        setWillNotDraw(!divider);
        // The value text and its visibility change the width split in onMeasure, hence the new
        // layout pass.
        requestLayout();
    }

    public void setTextColor(int color) {
        nameView.setTextColor(color);
    }

    public void setValueTextColor(int color) {
        valueView.setTextColor(color);
    }
}
