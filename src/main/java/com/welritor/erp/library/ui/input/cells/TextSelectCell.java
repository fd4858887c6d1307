/*
 * Checkable single-line row, fixed at 48dp, with a title and a check mark at the right. setValue
 * is the main entry point: it sets the text, shows the check image only when check is true, stores
 * divider and inset, and then records the state through setChecked. setChecked and toggle only
 * change the stored flag and the draw setting; the check image changes only through setValue.
 */
package com.welritor.erp.library.ui.input.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.library.R;
import com.welritor.erp.library.config.ThemeColors;

public class TextSelectCell extends FrameLayout implements Checkable {
    private boolean checked = false;
    private static Paint dividerPaint;
    private TextView titleView;
    private ImageView checkIcon;
    private boolean showDivider;
    /**
     * When true, the divider starts and ends 16dp in from each edge; otherwise it spans the full
     * width.
     */
    private boolean inset = false;

    /**
     * All three constructors end in initViews, so every construction path builds the same
     * children.
     */
    public TextSelectCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public TextSelectCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TextSelectCell(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        if (dividerPaint == null) {
            dividerPaint = new Paint();
            dividerPaint.setColor(-2500135);
            dividerPaint.setStrokeWidth(1);
        }

        titleView = new TextView(context);
        titleView.setTextColor(-14606047);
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

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showDivider) {
            // For example, in a 360px-wide cell where dp(16) is 32px, an inset divider runs from
            // x=32 to x=328.
            canvas.drawLine(inset ? AndroidUtilities.dp(16) : 0, getHeight() - 1, getWidth() - (inset ? AndroidUtilities.dp(16) : 0), getHeight() - 1, dividerPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), MeasureSpec.EXACTLY));
    }

    @Override
    public void setChecked(boolean value) {
        checked = value;
        // willNotDraw follows showDivider, so setValue has to store divider before it calls this
        // method for the new value to take effect.
        setWillNotDraw(!showDivider);
    }

    public void setValue(CharSequence text,boolean check,boolean divider){
        setValue(text,check,divider,false);
    }

    public void setValue(CharSequence text, boolean check, boolean divider, boolean inset) {
        this.inset = inset;
        showDivider = divider;
        titleView.setText(text);
        checkIcon.setVisibility(check ? VISIBLE : INVISIBLE);
        // Resource 0 clears the image when the row is unchecked.
        checkIcon.setImageResource(check ? R.drawable.ic_check_grey600_24dp : 0);
        // The tint is read from ThemeColors.textPrimaryColor on each call.
        checkIcon.setColorFilter(ThemeColors.textPrimaryColor);
        setChecked(check);
    }

    @Override
    public void toggle() {
        // Flips only the stored flag; the check image stays as setValue left it.
        setChecked(!checked);
    }

}
