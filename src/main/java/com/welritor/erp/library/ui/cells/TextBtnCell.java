/*
 * A TextView styled as a single-line button with two fixed sizes. setSmall switches padding and
 * text size together, and onMeasure reads the same flag to force the height to 32 or 40 dp, so all
 * three stay consistent. setBtnBackground and setBtnTextColor replace the default btn_normal
 * background and dark text.
 */
package com.welritor.erp.library.ui.cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.erp.library.R;

public class TextBtnCell extends TextView {
    private boolean small = false;

    public TextBtnCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TextBtnCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setClickable(true);
        setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        setBackgroundResource(R.drawable.btn_normal);
        setTextColor(0xff212121);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        setLines(1);
        setMaxLines(1);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setGravity(Gravity.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // After setSmall(true) the next measure pass gives dp(32); otherwise the height is dp(40).
        int height = this.small ? 32 : 40;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(height),
                MeasureSpec.EXACTLY));
    }

    public void setBtnBackground(int res) {
        setBackgroundResource(res);
    }

    public void setBtnTextColor(int color) {
        setTextColor(color);
    }

    public void setSmall(boolean small) {
        this.small = small;
        // Small uses 8 dp side padding and 14 dip text. The other branch restores the 16 dp and 16
        // dip set in initView.
        if (this.small) {
            setPadding(AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8), 0);
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        } else {
            setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        }
    }
}
