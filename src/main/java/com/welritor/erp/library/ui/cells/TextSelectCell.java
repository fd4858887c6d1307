/*
 * A single-choice list row that shows a title and, when selected, a grey check icon and a light
 * grey background, with an optional vertical divider on its right edge. setData applies the whole
 * state at once and then calls setChecked, which turns drawing on only when a divider is wanted.
 * The height is always 48dp.
 */
package com.welritor.erp.library.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.library.R;
import com.welritor.erp.library.config.ThemeColors;

public class TextSelectCell extends FrameLayout implements Checkable {

    private static Paint linePaint;

    private ImageView checkIcon;
    private TextView titleView;

    private boolean checked = false;
    private boolean compact = false;
    private boolean needDivider;

    public TextSelectCell(Context context) {
        super(context);
        init(context);
    }

    public TextSelectCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextSelectCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setColor(0xffd9d9d9);
            // Uses a 2px stroke, unlike the 1px paints in the other cells; the divider is drawn
            // 2px in from the right edge.
            linePaint.setStrokeWidth(2);
        }
        titleView = new TextView(context);
        titleView.setTextColor(0xff212121);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setLines(1);
        titleView.setMaxLines(1);
        titleView.setSingleLine(true);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(titleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 17, 0, 17, 0));

        checkIcon = new ImageView(context);
        checkIcon.setScaleType(ImageView.ScaleType.CENTER);
        addView(checkIcon, LayoutHelper.createFrame(48, 48, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
    }

    public void setData(CharSequence title, boolean checked, boolean divider, boolean compact) {
        this.compact = compact;
        needDivider = divider;
        titleView.setText(title);

        checkIcon.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        // Resource 0 clears the image, so an unchecked row holds no drawable as well as being
        // hidden.
        checkIcon.setImageResource(checked ? R.drawable.ic_check_grey600_24dp : 0);
        checkIcon.setColorFilter(ThemeColors.textPrimaryColor);
        // needDivider must be assigned before this call, because setChecked derives the drawing
        // flag from it.
        setChecked(checked);
        setBackgroundColor(checked ? 0xfff0f0f0 : 0xffffffff);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // A vertical line at x = width - 2, inset 8dp from the top and bottom; with the 48dp
            // height it spans 32dp.
            canvas.drawLine(getWidth() - 2, AndroidUtilities.dp(8), getWidth() - 2, getHeight() - AndroidUtilities.dp(8), linePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), MeasureSpec.EXACTLY));
    }

    @Override
    public void setChecked(boolean value) {
        checked = value;
        // Only the stored flag and the draw flag change here. The icon and background are updated
        // by setData alone, so toggle leaves the visuals as they were.
        setWillNotDraw(!needDivider);
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
