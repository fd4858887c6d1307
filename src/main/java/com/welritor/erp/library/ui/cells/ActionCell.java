/*
 * Builds a full-width, single-line action button inside a cell that is always 56 dp tall. initView
 * creates the text view once with the primary style. setNormalAction and setPrimaryBorderAction
 * swap its background drawable and text colour, while updateColors restores the primary drawable
 * and white text, so whichever of these runs last decides the look. setValue changes only the
 * label.
 */
package com.welritor.erp.library.ui.cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.library.R;

public class ActionCell extends FrameLayout {

    private TextView textView;

    public ActionCell(Context context) {
        super(context);
        initView(context);
    }

    public ActionCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ActionCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        textView = new TextView(context);
        textView.setBackgroundResource(R.drawable.btn_primary);
        textView.setTextColor(0xffffffff);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        textView.setLines(1);
        textView.setMaxLines(1);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER);
        // The 40 height plus the two vertical 8s add up to 56, the same dp height onMeasure
        // forces, so the button fills the cell except for those gaps.
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 40, Gravity.LEFT, 16, 8, 16, 8));
    }

    public void updateColors() {
        textView.setBackgroundResource(R.drawable.btn_primary);
        textView.setTextColor(0xffffffff);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height the parent proposes is replaced; only the width follows the parent's spec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(56), MeasureSpec.EXACTLY));
    }

    public void setNormalAction(int color) {
        textView.setBackgroundResource(R.drawable.btn_normal);
        textView.setTextColor(color);
    }

    public void setPrimaryBorderAction(int color) {
        textView.setBackgroundResource(R.drawable.btn_primary_border);
        textView.setTextColor(color);
    }

    public void setValue(String value) {
        textView.setText(value);
    }
}
