/*
 * Shows one entry as a title, a multi-line value below it and an image column on the right. onDraw
 * adds two optional decorations: a bottom divider and a colored tag bar on the left.
 * setTextAndValue sets both texts, picks the decorations and decides whether onDraw runs at all.
 * Unlike the fixed-height cells, its height follows its content.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.FrameLayoutFixed;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.images.ui.CloudImageView;

public class ReturnVisitCell extends FrameLayoutFixed {
    private TextView textView;
    private TextView valueTextView;
    private CloudImageView cloudImageView;

    private boolean needDivider;

    private static Paint paint;
    /**
     * -1 marks that there is no tag bar. Opaque white is 0xffffffff, which equals -1 as an int, so
     * that color cannot be shown as a tag.
     */
    private int eventTagColor = -1;

    public ReturnVisitCell(Context context) {
        super(context);
        init(context);
    }

    public ReturnVisitCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ReturnVisitCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }

        textView = new TextView(context);
        textView.setTextColor(0xff212121);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The title starts 10 from the top and the value 56 from the top. Both stop 65 from the
        // right, so their text stays clear of the image at the right edge.
        addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 17, 10, 65, 0));

        valueTextView = new TextView(context);
        valueTextView.setTextColor(0xff8a8a8a);
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        valueTextView.setGravity(Gravity.LEFT);
        valueTextView.setLines(0);
        valueTextView.setMaxLines(0);
        valueTextView.setSingleLine(false);
        // The bottom padding keeps space between the last value line and the divider drawn on the
        // cell's last pixel row.
        valueTextView.setPadding(0, 0, 0, AndroidUtilities.dp(12));
        addView(valueTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 17, 56, 65, 0));

        cloudImageView = CloudImageView.create(context);
        addView(cloudImageView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.RIGHT, 0, 0, 16, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The divider and the tag bar are drawn independently. onDraw is skipped only when
        // neither is needed.
        if (needDivider) {
            // The color is set again on every draw because the tag bar below recolors the shared
            // static paint. Without this, the divider would take the last tag color painted by any
            // cell.
            paint.setColor(0xffd9d9d9);
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, paint);
        }
        if (eventTagColor != -1) {
            paint.setColor(eventTagColor);
            // The bar runs from dp(4) to dp(10) horizontally and keeps dp(8) clear at the top and
            // bottom, so it scales with the cell's height.
            canvas.drawRect(AndroidUtilities.dp(4), AndroidUtilities.dp(8), AndroidUtilities.dp(10), getHeight() - AndroidUtilities.dp(8), paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is replaced with UNSPECIFIED, so the frame measures to its children,
        // chiefly the wrapping value text, whatever height the parent offers.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    /**
     * Passing -1 as bgColor removes the tag bar, and false for divider removes the line.
     */
    public void setTextAndValue(CharSequence text, CharSequence value, int bgColor, boolean divider) {
        textView.setText(text);
        valueTextView.setText(value);
        eventTagColor = bgColor;
        needDivider = divider;
        setWillNotDraw(!needDivider && eventTagColor == -1);
    }
}
