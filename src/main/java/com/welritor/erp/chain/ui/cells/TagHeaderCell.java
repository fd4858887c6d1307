/*
 * A header row on top of TagContainer: text on the left and a short tag text on the right, at a
 * fixed 38dp height. setValue sets both texts and then hands tagType to the inherited drawTag.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.cells.TagContainer;
import com.welritor.erp.chain.auth.ThemeColors;

public class TagHeaderCell extends TagContainer {

    private TextView textView;
    private TextView tagView;

    public TagHeaderCell(Context context) {
        super(context);

        init(context);
    }

    public TagHeaderCell(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public TagHeaderCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTextColor(ThemeColors.backgroundColor);
        textView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        // The 56dp right margin keeps the left text away from the right-hand tag view.
        addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT|Gravity.CENTER_VERTICAL,16,0,56,0));

        tagView = new TextView(context);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tagView.setTextColor(0xff757575);
        tagView.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        // The tag view is a fixed 56dp wide and sits 16dp from the right edge, with its text
        // right-aligned.
        addView(tagView, LayoutHelper.createFrame(56, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT|Gravity.CENTER_VERTICAL,0,0,16,0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always 38dp, whatever the parent asks for.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(38), MeasureSpec.EXACTLY));
    }

    public void setValue(int tagType,CharSequence text,CharSequence tag) {
        textView.setText(text);
        tagView.setText(tag);
        // tagType is passed unchanged to the inherited drawTag, after both texts are set.
        drawTag(tagType);
    }
}
