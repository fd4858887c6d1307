/*
 * Horizontal row pairing a small icon with a single line of grey, centred text inside a fixed
 * height, used to show a message's state. Callers set both parts at once through setValue.
 */
package com.hyphenate.chatuidemo.ui.message.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

public class MessageStateView extends LinearLayout {

    private ImageView iconView;
    private TextView textView;

    public MessageStateView(Context context) {
        super(context);
        init(context);
    }

    public MessageStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        // The icon keeps a fixed 18 by 18 box, and the text after it takes the width the icon
        // leaves, since MATCH_PARENT there fills the remaining space of the horizontal layout.
        addView(iconView, LayoutHelper.createLinear(18, 18, 2, 0, 1, 0));

        textView = new TextView(context);
        textView.setTextColor(0xFF757575);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 0, 2, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to the AndroidUtilities.dp(32) value; the CENTER_VERTICAL gravity set
        // in init lines both children up within it.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(32), MeasureSpec.EXACTLY));
    }

    /**
     * Replaces icon and text together; passing a null drawable clears the icon.
     */
    public void setValue(Drawable icon, CharSequence text) {
        iconView.setImageDrawable(icon);
        textView.setText(text);
    }
}
