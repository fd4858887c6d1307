/*
 * Row that places its three children by fixed offsets rather than by stacking measured heights.
 * The icon is centred vertically at left margin 16, the title sits at top margin 10 and the
 * caption at top margin 35, both starting at 71 to clear the icon. setTextAndValueAndIcon sets all
 * three in one call, and the fixed height means no relayout is requested.
 */
package com.welritor.android.ui.cells;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

/**
 * 64dp row: an icon on the left, a text and a grey caption under it.
 */
public class TextDetailCell extends FrameLayout {

    private final TextView textView;
    private final TextView valueTextView;
    private final ImageView imageView;

    public TextDetailCell(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        // CENTER scale type keeps the drawable at its own size instead of scaling it to the view.
        addView(imageView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 16, 0, 0, 0));

        textView = CellUtils.createTextView(context, 16, 0xff212121, true);
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 71, 10, 16, 0));

        valueTextView = CellUtils.createTextView(context, 13, 0xff8a8a8a, true);
        addView(valueTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 71, 35, 16, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Exact dp(64) height regardless of the parent; both text views wrap their content within
        // it.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(64), MeasureSpec.EXACTLY));
    }

    public void setTextAndValueAndIcon(String text, String value, int resId) {
        textView.setText(text);
        valueTextView.setText(value);
        // resId must name a drawable resource; it replaces the icon on every call.
        imageView.setImageResource(resId);
    }
}
