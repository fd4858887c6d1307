/*
 * Shows one popup row: a name at the top left, a small tag at the bottom left and a larger value
 * at the right, with an optional one-pixel rule along the bottom. onMeasure fixes the height and
 * shares the width so the value takes at most half of the text area while the name and tag fill
 * what the value leaves. setTextAndValue fills the row and switches the rule; setLightColor sets
 * the colors.
 */
package com.welritor.erp.chain.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

public class ChartMenuDropdownCell extends FrameLayout {

    /**
     * Built by the first row and shared by all rows afterwards.
     */
    static private Paint paint = null;
    private TextView textView;
    private TextView valueTextView;
    private TextView tagView;

    private boolean needDivider;

    public ChartMenuDropdownCell(Context context) {
        super(context);
        init(context);
    }

    public ChartMenuDropdownCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChartMenuDropdownCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }
        textView = new TextView(context);
        textView.setTextColor(0xff212121);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setLines(1);
        textView.setMaxLines(1);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(textView, LayoutHelper.createFrame(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 17, 8, 17, 0));

        tagView = new TextView(context);
        tagView.setTextColor(0x80000000);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tagView.setLines(1);
        tagView.setMaxLines(1);
        tagView.setSingleLine(true);
        tagView.setEllipsize(TextUtils.TruncateAt.END);
        tagView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(tagView, LayoutHelper.createFrame(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT, 17, 0, 17, 8));

        valueTextView = new TextView(context);
        valueTextView.setTextColor(0xff2f8cc9);
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        valueTextView.setLines(1);
        valueTextView.setMaxLines(1);
        valueTextView.setSingleLine(true);
        valueTextView.setEllipsize(TextUtils.TruncateAt.END);
        valueTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        addView(valueTextView, LayoutHelper.createFrame(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 17, 0, 17, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size of the spec is kept; the row takes that width whatever the mode.
        widthMeasureSpec = MeasureSpec.getSize(widthMeasureSpec);
        int height = AndroidUtilities.dp(56);
        // One extra pixel of height holds the bottom rule when a divider is shown.
        setMeasuredDimension(widthMeasureSpec, height + (needDivider ? 1 : 0));
        // The 34 removed matches the 17 left and right margins of the children.
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - AndroidUtilities.dp(34);
        int width2 = width / 2;
        if (valueTextView.getVisibility() == VISIBLE) {
            // Example with width 224, no padding and density 1: width is 190, the value may use up
            // to 95, and if it measures 60 the name and tag get 190 - 60 - 8 = 122.
            valueTextView.measure(MeasureSpec.makeMeasureSpec(width2, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
            width -= valueTextView.getMeasuredWidth() + AndroidUtilities.dp(8);
        }
        // When the value is hidden no width is taken from it, so the name and tag get the full
        // text width.
        textView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(20), MeasureSpec.AT_MOST));
        // The tag gets an exact height while the name may be shorter than its cap.
        tagView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(16), MeasureSpec.EXACTLY));
    }

    public void setLightColor(int color) {
        textView.setTextColor(0xff212121);
        tagView.setTextColor(0x80000000);
        // Only the value takes the caller's color; the name and tag keep fixed shades.
        valueTextView.setTextColor(color);
    }

    public void setTextAndValue(String text, String value, String tag, boolean divider) {
        textView.setText(text);
        tagView.setText(tag);
        if (value != null) {
            valueTextView.setText(value);
            valueTextView.setVisibility(VISIBLE);
        } else {
            // A null value hides the view with INVISIBLE, leaving the previous text in place.
            valueTextView.setVisibility(INVISIBLE);
        }
        needDivider = divider;
        // Drawing is turned on only with a divider, since a FrameLayout skips onDraw while
        // willNotDraw is set.
        setWillNotDraw(!needDivider);
        // Relayout is needed because the divider changes the height and the value's visibility
        // changes the text widths.
        requestLayout();
    }

}
