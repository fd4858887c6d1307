/*
 * Fixed-height row with a one-line grey label on the left and a right-pointing chevron icon on the
 * right, used as the "more" row at the bottom of a card message. It handles no clicks itself; its
 * parent attaches any click listener.
 */
package com.hyphenate.chatuidemo.ui.message.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chatuidemo.R;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

public class CardMessageMoreView extends FrameLayout {

    private TextView textView;
    private ImageView iconView;

    public CardMessageMoreView(Context context) {
        super(context);
        init(context);
    }

    public CardMessageMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CardMessageMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        textView = new TextView(context);
        textView.setTextColor(0x80000000);
        textView.setMaxLines(1);
        textView.setSingleLine(true);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        textView.setText("查看详情");
        // The label spans the full width but keeps a 64 right margin, so its text stops before the
        // 24-wide icon and that icon's 8 margin.
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL | Gravity.LEFT, 8, 0, 64, 0));

        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        iconView.setImageResource(R.drawable.ic_chevron_right_grey600_18dp);
        addView(iconView, LayoutHelper.createFrame(24, 24,
                Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 0, 8, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is always the AndroidUtilities.dp(32) value regardless of the parent's spec;
        // width follows the parent.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(32), MeasureSpec.EXACTLY));
    }

}
