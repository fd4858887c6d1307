/*
 * Fixed-height list cell that shows only a fixed grey message, centred on a white background, with
 * no data binding or interaction; the text is set once in initView and never changes.
 */
package com.hyphenate.chatuidemo.ui.message.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

public class NoReplyChatCell extends FrameLayout {

    public NoReplyChatCell(Context context) {
        super(context);
        initView(context);
    }

    public NoReplyChatCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NoReplyChatCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {

        TextView textView = new TextView(context);
        textView.setBackgroundColor(0xffffffff);
        textView.setText("该用户不存在");
        textView.setTextColor(0xffa5a5a5);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        textView.setGravity(Gravity.CENTER);
        // The text view fills the cell, so its white background covers the whole cell and CENTER
        // gravity centres the text both ways.
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER));

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to the AndroidUtilities.dp(48) value whatever the parent asks; width
        // follows the parent.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), MeasureSpec.EXACTLY));
    }
}
