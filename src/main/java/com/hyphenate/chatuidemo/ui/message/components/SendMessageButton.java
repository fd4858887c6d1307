/*
 * Send button for the message input bar: white single-line text on a drawable background, with its
 * label set once at construction and its height forced to a fixed value.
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

public class SendMessageButton extends AppCompatTextView {

    public SendMessageButton(Context context) {
        super(context);
        init(context);
    }

    public SendMessageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SendMessageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setBackgroundResource(R.drawable.btn_send_message);
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        // Default label; callers may replace it with setText, and text too long to fit is
        // ellipsized at the end.
        setText("发送");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is always the AndroidUtilities.dp(32) value; width is measured from the parent's
        // spec and the text.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(32), MeasureSpec.EXACTLY));
    }

}
