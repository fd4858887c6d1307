/*
 * A clickable button of fixed height, laid out horizontally on a button background, made of a
 * label followed by an arrow icon. Text and icon colors come from ThemeColors, and setValue
 * replaces the default label text.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.ThemeColors;

public class PosStartCell extends LinearLayout {

    private TextView contentView;

    public PosStartCell(Context context) {
        super(context);
        initView(context);
    }

    public PosStartCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PosStartCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // The whole layout is the click target. The icon added below is made non-focusable, so it
        // does not compete for focus.
        setClickable(true);
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.drawable.md_btn_primary);

        contentView = new TextView(context);
        contentView.setText("开始");
        contentView.setTextColor(ThemeColors.buttonTextColor);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        contentView.setSingleLine(true);
        contentView.setEllipsize(TextUtils.TruncateAt.END);
        contentView.setGravity(Gravity.CENTER);
        // The label wraps its text and is inset 16 on the left. The 24-by-24 icon follows with 8
        // before it and 16 after it, so when the parent lets the cell wrap, its width grows with
        // the label.
        addView(contentView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER_VERTICAL, 16, 0, 0, 0));

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.ic_arrow_go_black_24dp);
        imageView.setColorFilter(ThemeColors.buttonIconColor);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setFocusable(false);
        addView(imageView, LayoutHelper.createLinear(24, 24, Gravity.CENTER_VERTICAL, 8, 0, 16, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to exactly AndroidUtilities.dp(36); only the width spec comes from the
        // parent.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(36), MeasureSpec.EXACTLY));
    }

    public void setValue(String text) {
        contentView.setText(text);
    }
}
