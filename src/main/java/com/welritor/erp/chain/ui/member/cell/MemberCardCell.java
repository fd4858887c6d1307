/*
 * Builds a vertical card with a rounded image on top and one centered line of text below it, on a
 * rounded member background. All three constructors go through initViews, so both children exist
 * before setValue can be called. setValue changes only the text; the image keeps the launcher icon
 * set at construction.
 */
package com.welritor.erp.chain.ui.member.cell;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.ThemeColors;
import com.welritor.images.ui.CloudImageView;

public class MemberCardCell extends LinearLayout {
    private CloudImageView imageView;
    private TextView valueView;

    public MemberCardCell(Context context) {
        super(context);
        initViews(context);
    }

    public MemberCardCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MemberCardCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * The image is added before the text because a vertical LinearLayout stacks children in the
     * order they are added, so swapping these two blocks would put the label above the picture.
     * The image row is given a fixed height of 144 and the text row 24, each through LayoutHelper.
     */
    private void initViews(Context context) {
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.corner_background_member);

        imageView = new CloudImageView(context);
        imageView.setRound(AndroidUtilities.dp(10));
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImagePath(R.drawable.ic_launcher);
        addView(imageView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 144, 1, 16, 16, 16, 16));

        valueView = new TextView(context);
        valueView.setTextColor(ThemeColors.primaryColor);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        valueView.setLines(1);
        valueView.setMaxLines(1);
        valueView.setGravity(Gravity.CENTER);
        // One line with END ellipsizing keeps a long value on a single row that ends in an
        // ellipsis, so it never makes the card taller.
        valueView.setEllipsize(TextUtils.TruncateAt.END);
        addView(valueView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 24, 16, 16, 16, 16));
    }

    /**
     * Takes any CharSequence, so styled text keeps its spans.
     */
    public void setValue(CharSequence value) {
        valueView.setText(value);
    }
}
