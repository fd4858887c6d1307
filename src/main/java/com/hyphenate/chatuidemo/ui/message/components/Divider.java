/*
 * One-pixel-tall view filled with a light grey colour, used as a horizontal separator; onMeasure
 * fixes its height at exactly 1 pixel whatever the layout params ask, while its width follows the
 * parent.
 */
package com.hyphenate.chatuidemo.ui.message.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class Divider extends View {

    public Divider(Context context) {
        super(context);
        init(context);
    }

    public Divider(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Divider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(0xffd9d9d9);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(1, MeasureSpec.EXACTLY));
    }

}
