/*
 * A fixed-height bar that pairs a check icon with a status label and can be used as a Checkable.
 * setChecked and toggle update the stored flag, the label text and the icon tint together. Every
 * constructor builds the same child views, whether the bar is created from code or from XML.
 */
package com.welritor.erp.library.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.library.R;

public class DataSelectDetailBottom extends LinearLayout implements Checkable {
    private TextView statusText;
    private ImageView checkIcon;
    /**
     * Starts unchecked, and the label stays empty until setChecked or toggle is called.
     */
    private boolean checked = false;

    public DataSelectDetailBottom(Context context) {
        super(context);
        setupViews(context);
    }

    public DataSelectDetailBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public DataSelectDetailBottom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupViews(context);
    }

    /**
     * Grey tint when unchecked and amber when checked, matching DataSelectCell.
     */
    private void updateCheckIconColor() {
        if (!checked) {
            checkIcon.setColorFilter(0xffd9d9d9);
        } else {
            checkIcon.setColorFilter(0xfff9a825);
        }
    }

    private void setupViews(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Children are centred as a group, with 16dp padding on each side.
        setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);

        checkIcon = new ImageView(context);
        checkIcon.setScaleType(ImageView.ScaleType.CENTER);
        checkIcon.setImageResource(R.drawable.ic_check_circle_grey600_24dp);
        addView(checkIcon, LayoutHelper.createLinear(24, 24, 8, 0, 8, 0));
        updateCheckIconColor();

        statusText = new TextView(context);
        statusText.setTextColor(0xff212121);
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        statusText.setLines(1);
        statusText.setMaxLines(1);
        statusText.setSingleLine(true);
        statusText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(statusText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 8, 0, 8, 0));
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height request is ignored: the bar is always exactly 40dp tall, while its
        // width follows the parent.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(40), MeasureSpec.EXACTLY));
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // The label switches between two fixed strings, one for each state.
        statusText.setText(checked ? "已选择" : "未选择");
        updateCheckIconColor();
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
