/*
 * A 48dp row showing a bold-italic one-line title on the left and a fixed-size remove button on
 * the right, with an optional 1px bottom divider. The owner binds the text with setValue and
 * attaches the button's click handler with setRemoveListener. The cell holds no item reference, so
 * the handler receives only the button view.
 */
package com.welritor.erp.chain.ui.pos.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;

public class MonitorCell extends FrameLayout {
    private TextView titleView;
    private Button removeButton;

    private boolean showDivider;
    /**
     * Shared by all instances and created by the first one constructed.
     */
    private static Paint dividerPaint;

    public MonitorCell(Context context) {
        super(context);
        initViews(context);
    }

    public MonitorCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MonitorCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        if (dividerPaint == null) {
            dividerPaint = new Paint();
            dividerPaint.setColor(0xffd9d9d9);
            dividerPaint.setStrokeWidth(1);
        }
        titleView = new TextView(context);
        titleView.setTextColor(0xFF212121);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
        titleView.setLines(1);
        titleView.setMaxLines(1);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // The 144dp right margin keeps the title clear of the 64dp button and its 17dp margins.
        addView(titleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 17, 0, 144, 0));

        removeButton = new Button(context);
        removeButton.setBackgroundResource(R.drawable.list_selector);
        removeButton.setTextColor(0xffe51c23);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
        removeButton.setText("移除");
        removeButton.setGravity(Gravity.CENTER);

        // The button is a fixed 64x40dp, vertically centred, 17dp from the right edge.
        addView(removeButton, LayoutHelper.createFrame(64, 40, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 17, 0, 17, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showDivider) {
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, dividerPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to 48dp, plus one pixel when a divider is shown, so the line on the
        // last pixel row sits below the content; width follows the parent.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48) + (showDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    public void setRemoveListener(View.OnClickListener listener) {
        removeButton.setOnClickListener(listener);
    }

    public void setValue(String title, boolean divider) {
        SpannableString s = new SpannableString(title);
        // The bold-italic span covers the whole title, and SPAN_EXCLUSIVE_INCLUSIVE extends it to
        // any text appended at the end.
        s.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, title.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        titleView.setText(s);
        showDivider = divider;
        // onDraw runs only when a divider is wanted.
        setWillNotDraw(!divider);
    }
}
