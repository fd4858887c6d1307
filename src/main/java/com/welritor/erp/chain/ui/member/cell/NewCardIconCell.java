/*
 * Shows a fixed-height tile with an icon filling the upper area and, pinned to the bottom, a title
 * and a subtitle of up to two lines. The FrameLayout overlays the two parts, and the icon's large
 * bottom margin leaves room for the text block beneath it. onMeasure always forces the height to
 * 176 scaled by AndroidUtilities.dp, whatever the parent asks for. setContent fills all three
 * views in one call.
 */
package com.welritor.erp.chain.ui.member.cell;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

public class NewCardIconCell extends FrameLayout {

    private ImageView iconView;
    private TextView titleView;
    private TextView subtitleView;

    public NewCardIconCell(Context context) {
        super(context);
        initViews(context);
    }

    public NewCardIconCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public NewCardIconCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        // The icon spans the whole tile except an 8 margin on three sides and 88 at the bottom,
        // which is the space left for the title and subtitle.
        addView(iconView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 8, 8, 8, 88));

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // The text column wraps its content and has BOTTOM gravity, so it grows upward from the
        // tile's lower edge.
        addView(linearLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM));

        titleView = new TextView(context);
        titleView.setTextColor(0xff212121);
        // setTextSize without a unit uses sp, so the title follows the user's font scale just as
        // the subtitle does.
        titleView.setTextSize(16);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        linearLayout.addView(titleView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 16, 0, 16, 0));

        subtitleView = new TextView(context);
        subtitleView.setTextColor(0x60000000);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // setLines(2) reserves two lines even for a short subtitle, so every tile's text block has
        // the same height. Longer text is cut off with an ellipsis.
        subtitleView.setLines(2);
        subtitleView.setMaxLines(2);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.addView(subtitleView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 16, 2, 16, 16));
    }

    /**
     * iconResId must name a drawable resource. For ImageView, passing 0 leaves the tile without an
     * icon.
     */
    public void setContent(int iconResId, CharSequence title, CharSequence subtitle) {
        iconView.setImageResource(iconResId);
        titleView.setText(title);
        subtitleView.setText(subtitle);
    }

    /**
     * Only the height spec is replaced, with an EXACTLY spec. The width still comes from the
     * parent, so tiles in a grid can vary in width but always measure 176 scaled in height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(176), View.MeasureSpec.EXACTLY));
    }
}
