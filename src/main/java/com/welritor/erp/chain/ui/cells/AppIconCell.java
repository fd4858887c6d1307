/*
 * Builds a fixed-height row with a circular icon, a name, an optional second text line and a count
 * badge. Either setValue overload fills the icon and the texts, and both end in setTexts, which
 * also sets the faded or normal look. setBadgeCount or hideBadgeCount set the circle fill and the
 * badge on their own, so the badge state survives later setValue calls.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.badge.BadgeView;
import com.welritor.images.ui.CloudImageView;

/**
 * 72dp app tile: a round icon on the left, the name and an optional description beside it, and a
 * count badge in the top right corner. A locked app is shown faded.
 */
public class AppIconCell extends FrameLayout {

    private final CloudImageView iconView;
    private final GradientDrawable iconBackground = new GradientDrawable();
    private final TextView nameView;
    private final TextView descView;
    private final BadgeView badgeView;

    public AppIconCell(Context context) {
        super(context);

        iconBackground.setShape(GradientDrawable.OVAL);
        iconBackground.setColor(Color.TRANSPARENT);
        iconView = CloudImageView.create(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iconView.setPadding(AndroidUtilities.dp(6), AndroidUtilities.dp(6), AndroidUtilities.dp(6), AndroidUtilities.dp(6));
        // The oval drawable is the icon's background, so setBadgeCount and hideBadgeCount recolour
        // the circle behind the picture without touching the image.
        iconView.setBackgroundDrawable(iconBackground);
        addView(iconView, LayoutHelper.createFrame(44, 44, Gravity.LEFT | Gravity.CENTER_VERTICAL, 12, 0, 0, 0));

        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The 64dp left margin starts the texts 8dp past the icon, which ends at 12 + 44 = 56dp.
        // Vertical centring puts the name in the middle when the description is gone.
        addView(textLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, 64, 0, 8, 0));

        nameView = new TextView(context);
        nameView.setTextColor(0xff212121);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        textLayout.addView(nameView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        descView = new TextView(context);
        descView.setTextColor(0xff757575);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        descView.setMaxLines(2);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        textLayout.addView(descView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 2, 0, 0));

        badgeView = new BadgeView(context);
        badgeView.setMax(99);
        // Starts hidden, so a new cell shows no badge until setBadgeCount is called with a
        // positive count.
        badgeView.hide();
        addView(badgeView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP, 0, 6, 6, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to exactly 72dp whatever the parent offers; only the width spec is
        // passed through.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(72), MeasureSpec.EXACTLY));
    }

    /**
     * The picture at imageUrl, with the resource icon while it loads or when there is none.
     */
    public void setValue(int iconRes, String caption, String imageUrl) {
        // The placeholder is set before the image path, so the resource icon is in place while the
        // picture loads.
        iconView.setPlaceholderImage(getResources().getDrawable(iconRes));
        iconView.setImagePath(imageUrl);
        // This overload always clears the description and the locked look.
        setTexts(caption, null, false);
    }

    public void setValue(int iconRes, String name, String description, boolean locked) {
        iconView.setImageResource(iconRes);
        setTexts(name, description, locked);
    }

    private void setTexts(String name, String description, boolean locked) {
        nameView.setText(name);
        descView.setText(description);
        // A null or empty description is GONE and takes no space, so the single name line is
        // centred.
        descView.setVisibility(TextUtils.isEmpty(description) ? GONE : VISIBLE);
        // Both the alpha and the name colour are written on every call, so an unlocked value
        // undoes an earlier locked one on the same cell.
        iconView.setAlpha(locked ? 0.4f : 1f);
        nameView.setTextColor(locked ? 0xff9e9e9e : 0xff212121);
    }

    /**
     * Fills the icon circle with iconColor; the badge, in badgeColor, shows only for a count
     * above 0.
     */
    public void setBadgeCount(int badgeColor, int iconColor, int count) {
        iconBackground.setColor(iconColor);
        badgeView.setBadgeBackgroundColor(badgeColor);
        // A count of 0 or below hides the badge, but the circle colour and the badge colour are
        // still applied.
        if (count > 0) {
            badgeView.setValue(count);
            badgeView.show();
        } else {
            badgeView.hide();
        }
    }

    public void hideBadgeCount() {
        // Also resets the circle to transparent, leaving the bare icon.
        iconBackground.setColor(Color.TRANSPARENT);
        badgeView.hide();
    }
}
