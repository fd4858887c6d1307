/*
 * Title-and-detail row with two sizing modes chosen by setMultilineDetail. By default the height
 * is fixed at dp(64), plus a pixel when a divider is shown. In multiline mode the detail may wrap,
 * and the row measures its children freely while keeping at least dp(64). setTextAndValue sets the
 * texts and the divider and requests layout, since both can change the height.
 */
package com.welritor.android.ui.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.graphics.Canvas;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

/**
 * 64dp row with a title and a smaller grey detail line under it. With a multi-line detail the
 * row grows to fit it.
 */
public class TextDetailSettingsCell extends FrameLayout {

    private final TextView textView;
    private final TextView valueTextView;
    private boolean needDivider;
    private boolean multiline;

    public TextDetailSettingsCell(Context context) {
        this(context, null);
    }

    /** Also built from layout XML. */
    public TextDetailSettingsCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = CellUtils.createTextView(context, 16, 0xff212121, true);
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 17, 10, 17, 0));

        valueTextView = CellUtils.createTextView(context, 13, 0xff8a8a8a, true);
        addView(valueTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 17, 35, 17, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (multiline) {
            // An unspecified height lets the frame wrap its children. The measured height
            // therefore reaches the bottom of the detail, which is its top margin of 35 plus its
            // text.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Adds dp(10) below the children, keeps at least dp(64), then adds the divider pixel.
            // At density 1, children ending at 90 give max(64, 100) = 100, or 101 with a divider;
            // children ending at 50 give 64.
            setMeasuredDimension(getMeasuredWidth(), Math.max(AndroidUtilities.dp(64), getMeasuredHeight() + AndroidUtilities.dp(10)) + (needDivider ? 1 : 0));
        } else {
            // Fixed mode: the height spec is replaced outright, so a long detail is cut rather
            // than growing the row.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(64) + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            CellUtils.drawBottomDivider(canvas, this);
        }
    }

    public void setMultilineDetail(boolean multiline) {
        this.multiline = multiline;
        // setSingleLine(false) lets the detail wrap. requestLayout is needed because the height
        // mode changed.
        valueTextView.setSingleLine(!multiline);
        requestLayout();
    }

    public void setTextAndValue(String text, String value, boolean divider) {
        textView.setText(text);
        valueTextView.setText(value);
        needDivider = divider;
        // willNotDraw follows the divider flag so onDraw runs only when there is a line to draw.
        setWillNotDraw(!divider);
        // Needed because the divider pixel, and in multiline mode the new detail text, change the
        // measured height.
        requestLayout();
    }
}
