/*
 * A single-line, centred text button whose height is fixed at 40dp, or 32dp in small mode,
 * whatever height its parent offers. Long text is cut off with an ellipsis at the end. Preset
 * methods pair a background drawable with a text colour for the normal, bordered and primary
 * looks.
 */
package com.welritor.erp.library.ui.components;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import com.welritor.android.AndroidUtilities;
import com.welritor.erp.library.R;
import com.welritor.erp.library.config.ThemeColors;

public class TextButton extends AppCompatTextView {

    private boolean small = false;

    public TextButton(Context context) {
        super(context);
        init(context);
    }

    public TextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Returns 32dp in small mode and 40dp otherwise, converted to pixels for the current density.
     */
    protected int getButtonHeight(){
        return AndroidUtilities.dp(small?32:40);
    }

    /**
     * Shared by all three constructors, so these settings override any matching values from XML
     * attributes or the style.
     */
    protected void init(Context context) {
        setSingleLine(true);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        setEllipsize(TextUtils.TruncateAt.END);
        setPadding(AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8), 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is measured as usual, but the height ignores the parent's spec and is forced to
        // exactly getButtonHeight().
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getButtonHeight(), MeasureSpec.EXACTLY));
    }

    /**
     * Applies any background resource and text colour pair that the presets do not cover.
     */
    public void setAction(int drawable, int color) {
        setBackgroundResource(drawable);
        setTextColor(color);
    }

    public void setNormalAction() {
        setBackgroundResource(R.drawable.btn_normal);
        setTextColor(0x80000000);
    }

    public void setNormalAction(int color) {
        setBackgroundResource(R.drawable.btn_normal);
        setTextColor(color);
    }

    public void setNormalBorderAction() {
        setBackgroundResource(R.drawable.btn_border_grey);
        setTextColor(0x80000000);
    }

    public void setPrimaryAction() {
        setBackgroundResource(R.drawable.btn_primary);
        setTextColor(0xffffffff);
    }

    public void setPrimaryBorderAction() {
        setBackgroundResource(R.drawable.btn_primary_border);
        setTextColor(ThemeColors.textPrimaryColor);
    }

    public void setPrimaryBorderAction(int color) {
        setBackgroundResource(R.drawable.btn_primary_border);
        setTextColor(color);
    }

    /**
     * Only stores the flag. The new height applies the next time the button is measured.
     */
    public void setSmall(boolean small) {
        this.small = small;
    }

}
