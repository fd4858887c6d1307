/*
 * A menu tile with an icon at the top, a one-line label at the bottom, and a count badge in the
 * top-right corner. Callers set it up through setTextAndIcon. The icon is remeasured from the
 * tile's height so it shrinks or grows with the tile, and a count of zero or less hides the badge.
 * The icon and label fields are public and final, so callers can reach the child views directly.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.badge.BadgeView;

public class GridMenuCell extends FrameLayout {

    public final TextView textView;
    public final ImageView imageView;
    private BadgeView badgeView;

    public GridMenuCell(Context context) {
        super(context);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        // The 48dp size set here is replaced by the square size worked out in onMeasure.
        addView(imageView, LayoutHelper.createFrame(48, 48, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 2, 8, 2, 0));

        textView = new TextView(context);
        textView.setLines(1);
        textView.setSingleLine(true);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(0xff212121);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 2, 0, 2, 6));

        badgeView = new BadgeView(context);
        badgeView.setBadgeBackgroundColor(0xFFFDD835);
        badgeView.setMax(99);
        addView(badgeView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT, 0, 4, 4, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // After the normal measure pass, the icon is remeasured as a square of the inner height
        // minus 40dp, which keeps the bottom clear for the label. An 88dp tile with no padding
        // gives a 48dp icon.
        int size = getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - AndroidUtilities.dp(32) - AndroidUtilities.dp(8);
        imageView.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
    }

    public void setTextAndIcon(CharSequence text, int backgroundResId, int iconResId, int number) {
        textView.setText(text);
        imageView.setBackgroundResource(backgroundResId);
        imageView.setImageResource(iconResId);
        // The badge is shown only for positive counts, so 0 or a negative number hides it.
        if (number > 0) {
            badgeView.setValue(number);
            badgeView.show();
        } else {
            badgeView.hide();
        }
    }
}
