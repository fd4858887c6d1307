/*
 * Fixed-height settings row with a single-line title at the left and a Switch at the right that
 * only displays state. The switch takes no clicks or focus, so the row itself receives taps, and
 * the state changes only through setChecked or setTextAndCheck.
 */
package com.welritor.erp.library.ui.input.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.FrameLayoutFixed;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.Switch;

public class TextCheckCell extends FrameLayoutFixed {

    private static Paint dividerPaint;
    private TextView titleView;
    private Switch checkSwitch;
    private boolean showDivider;

    public TextCheckCell(Context context) {
        super(context);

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
        addView(titleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, 17, 0, 17, 0));

        checkSwitch = new Switch(context);
        // The switch does not copy the parent's pressed state and is neither focusable nor
        // clickable, so touches and focus go to the row rather than to the switch.
        checkSwitch.setDuplicateParentStateEnabled(false);
        checkSwitch.setFocusable(false);
        checkSwitch.setFocusableInTouchMode(false);
        checkSwitch.setClickable(false);
        addView(checkSwitch, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 14, 0, 14, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showDivider) {
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, dividerPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is exactly 48dp, plus one pixel when a divider is shown, so the line drawn at
        // height - 1 gets its own row below the content.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48) + (showDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    public void setChecked(boolean checked) {
        checkSwitch.setChecked(checked);
    }

    public void setTextAndCheck(CharSequence text, boolean checked, boolean divider) {
        titleView.setText(text);
        // Below API level 11 the switch is reset and laid out again before its state is set.
        if (Build.VERSION.SDK_INT < 11) {
            checkSwitch.resetLayout();
            checkSwitch.requestLayout();
        }
        checkSwitch.setChecked(checked);
        showDivider = divider;
        // onDraw, and with it the divider, runs only when divider is true.
        setWillNotDraw(!divider);
    }

    public void setTextSize(int dp) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
    }
}
