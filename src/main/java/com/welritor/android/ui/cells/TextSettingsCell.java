/*
 * At most one value view is visible at a time: setText hides both, setTextAndValue shows the value
 * text, and setTextAndIcon shows the icon. Each setter ends in setDivider, which requests layout
 * because the divider adds a pixel to the height. onMeasure measures the children itself instead
 * of calling FrameLayout's version, and FrameLayout's layout then places them by gravity within
 * the padding. A new cell measures the value text view, which starts visible and empty.
 */
package com.welritor.android.ui.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

/**
 * 48dp settings row: a title on the left and a value text or an icon on the right. The value
 * takes at most half of the width; the title gets the rest and is cut with an ellipsis.
 */
public class TextSettingsCell extends FrameLayout {

    private final TextView textView;
    private final TextView valueTextView;
    private final ImageView valueImageView;
    private boolean needDivider;

    public TextSettingsCell(Context context) {
        this(context, null);
    }

    /** Also built from layout XML. */
    public TextSettingsCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = CellUtils.createTextView(context, 16, 0xff212121, true);
        // Declared WRAP_CONTENT, but onMeasure gives it an exact width, so it always fills the
        // space the value leaves.
        addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, 17, 0, 17, 0));

        valueTextView = CellUtils.createTextView(context, 16, 0xff2f8cc9, true);
        valueTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        addView(valueTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.RIGHT | Gravity.TOP, 17, 0, 17, 0));

        valueImageView = new ImageView(context);
        valueImageView.setScaleType(ImageView.ScaleType.CENTER);
        // Starts hidden, so until setTextAndIcon is called onMeasure picks the value text view.
        valueImageView.setVisibility(GONE);
        addView(valueImageView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 17, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Fixed dp(48) height, one pixel more with a divider; the parent's height spec is ignored.
        int height = AndroidUtilities.dp(48) + (needDivider ? 1 : 0);
        setMeasuredDimension(width, height);
        // Width shared by title and value: the full width less padding and dp(34), which matches
        // the 17 and 17 side margins passed for the text views.
        int available = width - getPaddingLeft() - getPaddingRight() - AndroidUtilities.dp(34);
        int valueWidth = 0;
        // Picks the visible value view, text first. It is null when setText has hidden both,
        // leaving the title the whole available width.
        View valueView = valueTextView.getVisibility() == VISIBLE ? valueTextView : valueImageView.getVisibility() == VISIBLE ? valueImageView : null;
        if (valueView != null) {
            // The value may take at most half the available width and is measured to the row
            // height. For example, width 400 with no padding and dp(34) = 34 gives available 366,
            // so the value gets at most 183.
            valueView.measure(MeasureSpec.makeMeasureSpec(available / 2, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            // dp(8) keeps a gap between title and value. A value 100 wide gives valueWidth 108,
            // which leaves the title exactly 258 in the example above.
            valueWidth = valueView.getMeasuredWidth() + AndroidUtilities.dp(8);
        }
        // Clamped at zero so a narrow row never asks for a negative exact width.
        textView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, available - valueWidth), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            CellUtils.drawBottomDivider(canvas, this);
        }
    }

    /**
     * Single place for the divider flag. willNotDraw follows it so onDraw runs only with a
     * divider, and requestLayout picks up the changed height.
     */
    private void setDivider(boolean divider) {
        needDivider = divider;
        setWillNotDraw(!divider);
        requestLayout();
    }

    public void setText(String text, boolean divider) {
        textView.setText(text);
        valueTextView.setVisibility(GONE);
        valueImageView.setVisibility(GONE);
        setDivider(divider);
    }

    public void setTextAndValue(String text, CharSequence value, boolean divider) {
        textView.setText(text);
        valueTextView.setText(value);
        valueTextView.setVisibility(VISIBLE);
        valueImageView.setVisibility(GONE);
        setDivider(divider);
    }

    public void setTextAndIcon(CharSequence text, int resId, boolean divider) {
        textView.setText(text);
        valueImageView.setImageResource(resId);
        valueImageView.setVisibility(VISIBLE);
        valueTextView.setVisibility(GONE);
        setDivider(divider);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTextSize(int sizeDp) {
        // In dip units; the row stays 48dp whatever the size.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
    }

    public void setValueTextColor(int color) {
        valueTextView.setTextColor(color);
    }

    public void setValueTextSize(int sizeDp) {
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
    }
}
