/*
 * Renders one row of a group list that is 56dp tall and has an optional round letter icon and a
 * title of up to two lines. setValue drives the state: it sets the selection flag, shows or hides
 * the icon, picks the text size and background, and enables drawing so onDraw can add its
 * decoration. onDraw reads the selection flag and draws a 4dp accent bar on the left edge for the
 * selected row, or a thin bottom line for any other row. All instances share one static Paint, so
 * its colour is set again before each draw.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Image.AvatarDrawable;
import com.welritor.android.ui.Image.BackupImageView;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.ThemeColors;

public class DrugGroupCell extends LinearLayout {

    /**
     * Created by the first constructed cell and shared after that. Its stroke width is fixed here,
     * and its colour is set again in onDraw because two branches use different colours.
     */
    private static Paint paint;
    private BackupImageView iconView;
    private TextView titleView;
    private boolean isSelected;
    private AvatarDrawable iconDrawable;

    public DrugGroupCell(Context context) {
        super(context);
        if (paint == null) {
            paint = new Paint();
            paint.setStrokeWidth(1);
        }
        iconView = new BackupImageView(context);
        iconView.setRoundRadius(AndroidUtilities.dp(15));
        iconView.setBackgroundResource(R.drawable.rm_round_grey);
        iconView.setSize(AndroidUtilities.dp(30), AndroidUtilities.dp(30));
        // Multiplies the icon image by a mid grey, so any image it shows is tinted grey.
        iconView.getImageReceiver().setColorFilter(new PorterDuffColorFilter(0xff999999, PorterDuff.Mode.MULTIPLY));
        addView(iconView, LayoutHelper.createLinear(36, 36, Gravity.LEFT | Gravity.CENTER_VERTICAL, 16, 0, 0, 0));

        titleView = new TextView(context);
        titleView.setTextColor(0xde000000);
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        addView(titleView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 16, 0, 8, 0));

        // This colour shows until the first setValue call, which replaces it with white or the
        // selected grey.
        setBackgroundColor(0xfff9f9f9);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isSelected) {
            paint.setColor(ThemeColors.secondaryColor);
            // The rectangle is drawn over the full height, from x 0 to x 4dp.
            canvas.drawRect(0, 0, AndroidUtilities.dp(4), getHeight(), paint);
        } else {
            paint.setColor(0xfff0f0f0);
            // The line sits 2 pixels above the bottom edge and runs the full width, which
            // separates rows that are not selected.
            canvas.drawLine(0, getHeight() - 2, getWidth(), getHeight() - 2, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the height is forced, to exactly 56dp, and the width follows the parent's spec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(56), MeasureSpec.EXACTLY));
    }

    /**
     * When enabled is false the icon is removed from the layout with GONE and the title is drawn
     * smaller, 16dp instead of 18dp. The drawable is created lazily and reused across calls, so a
     * recycled cell keeps one instance.
     */
    public void setValue(String title, boolean enabled, boolean isSelected) {
        this.isSelected = isSelected;
        if (enabled) {
            iconView.setVisibility(View.VISIBLE);
            if (iconDrawable == null) {
                iconDrawable = new AvatarDrawable(true);
            }
            iconDrawable.setSmallStyle(true);
            iconDrawable.setInfo(0, title);
            iconDrawable.setColor(0xff999999);
            iconView.setImageDrawable(iconDrawable);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        } else {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            iconView.setVisibility(View.GONE);
        }
        // The selected row gets the same grey that onDraw uses for the unselected divider, and
        // every other row is white.
        setBackgroundColor(isSelected ? 0xfff0f0f0 : 0xffffffff);
        titleView.setTextColor(0xde000000);

        titleView.setText(title);
        // Clears the will-not-draw flag so onDraw runs and the selection bar or divider is
        // painted.
        setWillNotDraw(false);
    }
}
