/*
 * Stacks a dark title line over a smaller grey detail line in a vertical layout; both constructors
 * take attributes, so the cell is meant for inflation from XML. onMeasure fixes the height at
 * 64dp, plus 1px when a divider is drawn, unless multiline detail mode is on. setMultilineDetail
 * switches the title view between one line and wrapping to match.
 */
package com.welritor.erp.library.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

public class TextDetailCell extends LinearLayout {

    private static Paint linePaint;

    private TextView textView;
    private TextView valueTextView;
    private boolean needDivider;
    private boolean multilineDetail;

    public TextDetailCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextDetailCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Both constructors route here, so the children are built once whichever constructor the
     * inflater picks. The shared paint is created only by the first instance.
     */
    private void init(Context context) {
        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setColor(0xffd9d9d9);
            linePaint.setStrokeWidth(1);
        }
        setOrientation(VERTICAL);

        textView = new TextView(context);
        textView.setTextColor(0xff212121);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setLines(1);
        textView.setMaxLines(1);
        textView.setSingleLine(true);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The margins (10dp above the title, 4dp between the lines and 10dp below the detail)
        // leave the rest of the 64dp for the two texts.
        addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 17, 10, 17, 0));

        valueTextView = new TextView(context);
        valueTextView.setTextColor(0xff8a8a8a);
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        valueTextView.setGravity(Gravity.LEFT);
        valueTextView.setLines(1);
        valueTextView.setMaxLines(1);
        valueTextView.setSingleLine(true);
        addView(valueTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 17, 4, 17, 10));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, linePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!multilineDetail) {
            int height = AndroidUtilities.dp(64) + (needDivider ? 1 : 0);
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            // An UNSPECIFIED spec drops the parent's height limit, so the cell is as tall as its
            // wrapped text needs.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    public void setMultilineDetail(boolean value) {
        multilineDetail = value;
        if (value) {
            textView.setLines(0);
            textView.setMaxLines(0);
            textView.setSingleLine(false);
        } else {
            textView.setLines(1);
            textView.setMaxLines(1);
            textView.setSingleLine(true);
            // Going back to one line also clears any padding on the title view.
            textView.setPadding(0, 0, 0, 0);
        }
    }

}
