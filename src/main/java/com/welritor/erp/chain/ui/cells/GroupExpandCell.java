/*
 * A 36dp-tall row with a single-line title and an expand or collapse arrow on the right, for a
 * group header that can open and close. setValue sets the title, chooses the arrow from the
 * checked flag, and turns the bottom divider on or off. All instances share one static Paint that
 * is made once in a fixed grey.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;

public class GroupExpandCell extends FrameLayout {

    /**
     * Made by the first cell and shared after that. Its colour is fixed here and never changes.
     */
    private static Paint paint;
    private boolean needDivider = false;
    private TextView textView;
    private ImageView expandView;

    public GroupExpandCell(Context context) {
        super(context);
        init(context);
    }

    public GroupExpandCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GroupExpandCell(Context context, AttributeSet attrs, int defStyleAttr) {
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
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setSingleLine(true);
        textView.setLines(1);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // The 72dp right margin stops a long title before it reaches the 24dp arrow.
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 16, 0, 72, 0));

        expandView = new ImageView(context);
        addView(expandView, LayoutHelper.createFrame(24, 24, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 8, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // The divider runs between the left and right padding, one pixel above the bottom
            // edge.
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces the height to exactly 36dp, whatever the parent asks for.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(36), MeasureSpec.EXACTLY));
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setValue(CharSequence text, boolean checked, boolean divider) {
        textView.setText(text);
        // checked shows the "expand less" arrow, for an open group, and unchecked shows the
        // "expand more" arrow.
        expandView.setImageResource(checked ? R.drawable.ic_expand_less_grey600_24dp : R.drawable.ic_expand_more_grey600_24dp);

        needDivider = divider;
        // Turns on drawing only when a divider is needed, so onDraw is skipped otherwise.
        setWillNotDraw(!divider);
    }
}
