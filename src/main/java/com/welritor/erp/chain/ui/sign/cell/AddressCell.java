/*
 * A fixed-height list row with a pin icon at the left and two stacked single-line texts beside it:
 * a larger blue title over a smaller grey subtitle. The cell is built once in the constructor and
 * refilled through setTexts, and onMeasure forces its height whatever the content.
 */
package com.welritor.erp.chain.ui.sign.cell;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.ActionBar.SimpleTextView;
import com.welritor.erp.chain.R;

public class AddressCell extends FrameLayout {

    private SimpleTextView titleView;
    private SimpleTextView subtitleView;

    public AddressCell(Context context) {
        super(context);
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.pin);
        addView(imageView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 17, 13, 0, 0));

        titleView = new SimpleTextView(context);
        titleView.setTextSize(16);
        titleView.setTextColor(0xFF377AAE);
        titleView.setGravity(Gravity.LEFT);
        // The title sits 12dp from the top and the subtitle 37dp, each 20dp high, so both fit in
        // the 66dp row (37 + 20 = 57, leaving 9dp below); the 73dp left margin clears the icon.
        addView(titleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 20, Gravity.LEFT | Gravity.TOP, 73, 12, 16, 0));

        subtitleView = new SimpleTextView(context);
        subtitleView.setTextSize(14);
        subtitleView.setTextColor(0xff999999);
        subtitleView.setGravity(Gravity.LEFT);
        addView(subtitleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 20, Gravity.LEFT | Gravity.TOP, 73, 37, 16, 0));
    }

    public void setTexts(String title, String subTitle) {
        titleView.setText(title);
        subtitleView.setText(subTitle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is ignored and the row is always exactly 66dp tall, so the
        // fixed top offsets above stay valid; only the width follows the parent.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(66), MeasureSpec.EXACTLY));
    }

}
