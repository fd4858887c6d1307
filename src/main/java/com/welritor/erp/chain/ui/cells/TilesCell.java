/*
 * A fixed 152 dp tile with a 40 dp icon in the top-left corner, a count badge in the top-right
 * corner, and, anchored to the bottom, a white caption above a two-line description. setValue
 * fills the icon, caption and description, and can put a lock drawable before the caption.
 * setBadgeCount and hideBadgeCount drive the badge, which starts hidden. The tile sets no
 * background of its own.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.ActionBar.SimpleTextView;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.badge.BadgeView;
import com.welritor.erp.chain.R;

public class TilesCell extends FrameLayout {

    private ImageView iconView;
    private SimpleTextView captionView;
    private TextView descView;
    private BadgeView badgeView;

    public TilesCell(Context context) {
        super(context);
        init(context);
    }

    public TilesCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TilesCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        // The 16 dp left and top margins inset the icon from the corner; CENTER scale shows the
        // image unscaled in the 40 dp box.
        addView(iconView, LayoutHelper.createFrame(40, 40, Gravity.LEFT | Gravity.TOP, 16, 16, 0, 0));
        badgeView = new BadgeView(context);
        badgeView.setMax(99);
        addView(badgeView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT, 0, 16, 16, 0));
        // Hidden until setBadgeCount receives a positive count.
        badgeView.hide();

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Bottom gravity pins the caption and description to the tile's lower edge, and the fixed
        // tile height leaves the space above them for the icon and badge.
        addView(linearLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT,
                Gravity.BOTTOM));

        captionView = new SimpleTextView(context);
        captionView.setTextColor(0xffffffff);
        captionView.setTextSize(18);
        captionView.setGravity(Gravity.LEFT);
        captionView.setLeftDrawableTopPadding(-AndroidUtilities.dp(1.3f));
        linearLayout.addView(captionView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT,
                16, 0, 16, 0));

        descView = new TextView(context);
        descView.setTextColor(0xdeffffff);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // setLines(2) reserves two lines even for short or empty text, so the caption sits at the
        // same height on every tile.
        descView.setLines(2);
        descView.setMaxLines(2);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        descView.setGravity(Gravity.LEFT);
        linearLayout.addView(descView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT,
                16, 2, 16, 16));

    }

    public void hideBadgeCount() {
        // Resets the count to 0 as well as hiding the badge, the same result as the non-positive
        // branch of setBadgeCount.
        badgeView.setValue(0);
        badgeView.hide();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is fixed at dp(152); width follows the parent's spec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(152), MeasureSpec
                .EXACTLY));
    }

    public void setBadgeCount(int badgeBGColor, int textColor, int count) {
        badgeView.setBadgeBackgroundColor(badgeBGColor);
        badgeView.setTextColor(textColor);
        // Example: a count of 5 shows the badge with 5, while 0 or any negative count stores 0 and
        // hides it. The colors are applied in both cases.
        if (count > 0) {
            badgeView.setValue(count);
            badgeView.show();
        } else {
            badgeView.setValue(0);
            badgeView.hide();
        }
    }

    public void setValue(int iconResId, CharSequence caption, CharSequence desc) {
        // Shorthand for an unlocked tile, so no lock drawable is shown.
        setValue(iconResId, caption, desc, false);
    }

    public void setValue(int iconResId, CharSequence caption, CharSequence desc, boolean locked) {
        iconView.setImageResource(iconResId);
        // Passing null clears a lock drawable left from an earlier locked value when the cell is
        // filled again.
        captionView.setLeftDrawable(locked ? getResources().getDrawable(R.drawable.ic_lock_white_18dp) : null);
        captionView.setText(caption);
        descView.setText(desc);
    }

}
