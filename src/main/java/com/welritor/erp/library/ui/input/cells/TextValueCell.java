/*
 * A single list row that shows a title at the left, an optional value at the right, a chevron icon
 * at the far right and, when asked, a one-pixel divider along the bottom edge. The setText and
 * setTextAndValue calls set the texts and the divider flag together, and then ask for a new
 * layout. onMeasure reads that state to fix a height of 48dp, plus one pixel for the divider, and
 * to share the width between value and title.
 */
package com.welritor.erp.library.ui.input.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.library.R;

public class TextValueCell extends FrameLayout {

    /**
     * Static, so one Paint is shared by every cell; initViews creates it only the first time a
     * cell is built.
     */
    private static Paint linePaint;
    private ImageView selectIcon;
    private TextView titleView;
    private TextView valueView;
    private boolean showDivider;

    public TextValueCell(Context context) {
        super(context);
        initViews(context);
    }

    public TextValueCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TextValueCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Builds the three children once per cell; each constructor calls this after super.
     */
    private void initViews(Context context) {
        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setColor(0xffd9d9d9);
            linePaint.setStrokeWidth(1);
        }
        titleView = new TextView(context);
        titleView.setTextColor(0xff212121);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setLines(1);
        titleView.setMaxLines(1);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(titleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 17, 0, 17, 0));

        valueView = new TextView(context);
        valueView.setTextColor(0xff212121);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        valueView.setLines(1);
        valueView.setMaxLines(1);
        valueView.setSingleLine(true);
        valueView.setEllipsize(TextUtils.TruncateAt.END);
        valueView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // The right margin of 40 leaves room for the 24dp icon, which sits 8dp from the right
        // edge.
        addView(valueView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 17, 0, 40, 0));

        selectIcon = new ImageView(context);
        selectIcon.setScaleType(ImageView.ScaleType.CENTER);
        selectIcon.setImageResource(R.drawable.ic_chevron_right_grey600_24dp);
        selectIcon.setColorFilter(0xffd9d9d9);
        addView(selectIcon, LayoutHelper.createFrame(24, 24, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 8, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // showDivider matches the setWillNotDraw flag set with it, so this method only runs when a
        // line is wanted.
        if (showDivider) {
            // Drawn on the last pixel row, which is the extra pixel onMeasure adds when the
            // divider is on.
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, linePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = AndroidUtilities.dp(48);
        int dx = showDivider ? 1 : 0;
        // Height ignores heightMeasureSpec, so the cell is always 48dp tall plus the divider
        // pixel.
        setMeasuredDimension(width, height + dx);
        // Removes the padding and 64dp; e.g. width 400px at density 1 with no padding gives 336,
        // so the value may take at most 168.
        int availableWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - AndroidUtilities.dp(64);
        int dw = availableWidth / 2;
        selectIcon.measure(MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(24), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(24), MeasureSpec.EXACTLY));

        if (valueView.getVisibility() == View.VISIBLE) {
            valueView.measure(MeasureSpec.makeMeasureSpec(dw, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
            // The title gets what the value leaves plus an 8dp gap; with a value 100 wide, the
            // title gets 336 - 100 - 8 = 228. A hidden value leaves the title all 336.
            availableWidth = availableWidth - valueView.getMeasuredWidth() - AndroidUtilities.dp(8);
        }
        titleView.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    public void setSelectIcon(int icon) {
        // -1 hides the icon; any other value is used as a drawable resource id.
        if (icon == -1) {
            selectIcon.setVisibility(GONE);
        } else {
            selectIcon.setImageResource(icon);
            selectIcon.setVisibility(VISIBLE);
        }
    }

    public void setText(CharSequence text, boolean divider) {
        titleView.setText(text);
        // INVISIBLE makes onMeasure skip the value, so the title gets the full width.
        valueView.setVisibility(View.INVISIBLE);
        showDivider = divider;
        // FrameLayout skips onDraw unless willNotDraw is cleared, so the divider decides whether
        // drawing is on.
        setWillNotDraw(!divider);
        requestLayout();
    }

    public void setTextAndValue(CharSequence text, CharSequence value, boolean divider) {
        titleView.setText(text);
        // A null value hides the value view and keeps its old text.
        if (value != null) {
            valueView.setText(value);
            valueView.setVisibility(View.VISIBLE);
        } else {
            valueView.setVisibility(View.INVISIBLE);
        }
        showDivider = divider;
        setWillNotDraw(!divider);
        requestLayout();
    }

    public void setTextColor(int value) {
        titleView.setTextColor(value);
    }

    public void setTextSize(int value) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, value);
    }

    public void setValueTextColor(int value) {
        valueView.setTextColor(value);
    }

    public void setValueTextSize(int value) {
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, value);
    }
}
