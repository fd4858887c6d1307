/*
 * Shows one order row as a fixed-height frame: an order number at the top left, a date at the
 * bottom left and a status label centred vertically on the right. Every constructor runs initView,
 * which creates and adds the three text views once. After that, setValue only swaps their text, so
 * a list can rebind the same cell to different rows.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;

public class OrderNoDateCell extends FrameLayout {

    private TextView textViewNo;
    private TextView textViewDate;
    private TextView textViewSta;

    public OrderNoDateCell(Context context) {
        super(context);
        initView(context);
    }

    public OrderNoDateCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public OrderNoDateCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The number and date rows both pass 96 as their right-hand inset to LayoutHelper.createFrame,
     * while the status view sits at the right edge with 16. This leaves that strip for the status
     * text, and long numbers or dates end in an ellipsis instead.
     */
    private void initView(Context context) {

        textViewNo = new TextView(context);
        textViewNo.setTextColor(0xff565656);
        textViewNo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        textViewNo.setSingleLine();
        textViewNo.setMaxLines(1);
        textViewNo.setEllipsize(TextUtils.TruncateAt.END);
        textViewNo.setGravity(Gravity.CENTER_VERTICAL);
        addView(textViewNo, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 16, 10, 96, 0));

        textViewDate = new TextView(context);
        textViewDate.setTextColor(0xff969696);
        textViewDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textViewDate.setSingleLine(true);
        textViewDate.setMaxLines(1);
        textViewDate.setEllipsize(TextUtils.TruncateAt.END);
        textViewDate.setGravity(Gravity.CENTER_VERTICAL);
        addView(textViewDate, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM, 16, 0, 96, 10));

        textViewSta = new TextView(context);
        textViewSta.setTextColor(getResources().getColor(R.color.md_green_200));
        textViewSta.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        textViewSta.setSingleLine(true);
        textViewSta.setMaxLines(1);
        textViewSta.setEllipsize(TextUtils.TruncateAt.END);
        textViewSta.setGravity(Gravity.CENTER_VERTICAL);
        addView(textViewSta, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 10, 16, 10));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is discarded and replaced by an exact AndroidUtilities.dp(64),
        // so the cell's height never depends on its text or on what the parent offers. The width
        // spec passes through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(64), MeasureSpec.EXACTLY));
    }

    /**
     * Each argument fully replaces the matching view's text, and the three are independent of each
     * other. A null shows as empty text, because TextView treats a null text that way.
     */
    public void setValue(String moNo, String moDate, String moSta) {
        textViewNo.setText(moNo);
        textViewDate.setText(moDate);
        textViewSta.setText(moSta);
    }

}
