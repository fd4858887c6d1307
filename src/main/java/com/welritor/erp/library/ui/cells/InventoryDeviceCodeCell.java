/*
 * A checkable tile with one line of centred text that works as a toggle. Each click flips the
 * checked state inherited from CheckableLinearLayout, and onCheckedChanged swaps the background
 * between white and md_blue_100. The height is fixed at 48 dp, plus one pixel when showBorder is
 * set; the same flag makes onDraw draw a bottom and a right edge line.
 */
package com.welritor.erp.library.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.library.R;
import com.welritor.erp.library.ui.components.CheckableLinearLayout;

public class InventoryDeviceCodeCell extends CheckableLinearLayout implements View.OnClickListener {

    private Paint borderPaint;
    private TextView textView;
    private boolean showBorder = false;

    public InventoryDeviceCodeCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public InventoryDeviceCodeCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        if (borderPaint == null) {
            borderPaint = new Paint();
            borderPaint.setStrokeWidth(1);
            borderPaint.setColor(0xffd9d9d9);
        }
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        setFocusable(true);
        setClickable(true);
        setOnClickListener(this);
        textView = new TextView(context);
        // A non-clickable text view does not consume touches, so taps on the text reach the cell,
        // which owns the click listener.
        textView.setClickable(false);
        textView.setTextColor(getResources().getColor(R.color.text_primary_color));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setLines(1);
        textView.setMaxLines(1);
        textView.setSingleLine(true);
        textView.setGravity(Gravity.CENTER);
        addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    protected void onCheckedChanged(boolean mChecked) {
        if (mChecked) {
            setBackgroundColor(getResources().getColor(R.color.md_blue_100));
        } else {
            setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public void onClick(View v) {
        // toggle() comes from CheckableLinearLayout; this listener is the only click handling in
        // this class.
        toggle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showBorder) {
            // The lines run along the last pixel row and the last pixel column, inside the view's
            // bounds.
            canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, borderPaint);
            canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1, borderPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int normalSize = AndroidUtilities.dp(48);
        // The extra pixel makes room for the bottom line. For example, 48 dp at density 2 gives 96
        // px, or 97 px with the border.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(normalSize + (showBorder ? 1 : 0), MeasureSpec
                .EXACTLY));
    }
}
