/*
 * Single-line, centred, clickable text button for card messages whose height is forced to a fixed
 * value while its width follows the parent's measure spec. Callers pick one of two looks, normal
 * or primary, and each pairs a background drawable with a text colour.
 */
package com.hyphenate.chatuidemo.ui.message.components;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import com.hyphenate.chatuidemo.R;
import com.welritor.android.AndroidUtilities;

public class CardMessageButton extends AppCompatTextView {

    public CardMessageButton(Context context) {
        super(context);
        init(context);
    }

    public CardMessageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CardMessageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Subclasses can override this to change the fixed height that onMeasure imposes.
     */
    protected int getButtonHeight() {
        return AndroidUtilities.dp(36);
    }

    protected void init(Context context) {
        setSingleLine(true);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        setEllipsize(TextUtils.TruncateAt.END);

        setPadding(AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8), 0);

        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Replaces whatever height the parent asked for with an EXACTLY spec of getButtonHeight(),
        // so wrap_content or match_parent heights are ignored; width is measured normally.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getButtonHeight(), MeasureSpec.EXACTLY));
    }

    public void setNormalAction() {
        setBackgroundResource(R.drawable.card_message_btn_normal_border);
        setTextColor(0xFF757575);
    }

    /**
     * Primary look, chosen by CardMessageContent when an action's style is 1.
     */
    public void setPrimaryAction() {
        setBackgroundResource(R.drawable.card_message_btn_primary_border);
        setTextColor(0xFF0288D1);
    }
}
