/*
 * A vertical, 120dp-high header on the theme primary background. It centres a round avatar above
 * the member's name and phone, both in white. setValue fills all three and sets the divider flag.
 * onMeasure then adds one pixel for the divider, and onDraw paints it between the left and right
 * padding. The divider Paint is static and shared by all instances.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Image.AvatarDrawable;
import com.welritor.android.ui.Image.BackupImageView;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.ThemeColors;
import com.welritor.erp.chain.db.entity.ERPVIPEntity;

public class VipMemberProfileCell extends LinearLayout {
    /**
     * Static, so it is created once by the first cell and reused by later ones.
     */
    private static Paint paint;
    private AvatarDrawable avatarDrawable;
    private BackupImageView avatarView;
    private TextView nameView;
    private TextView phoneView;
    private boolean needDivider;

    public VipMemberProfileCell(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(ThemeColors.primaryColor);
        avatarDrawable = new AvatarDrawable();
        avatarView = new BackupImageView(context);
        // A 28dp radius is half of the 56dp image size, so the avatar draws as a circle inside its
        // 64dp layout box.
        avatarView.setRoundRadius(AndroidUtilities.dp(28));
        avatarView.setBackgroundResource(R.drawable.rm_round_grey);
        avatarView.setSize(AndroidUtilities.dp(56), AndroidUtilities.dp(56));
        // A MULTIPLY filter with grey darkens whatever the image receiver draws.
        avatarView.getImageReceiver().setColorFilter(new PorterDuffColorFilter(0xff999999, PorterDuff.Mode.MULTIPLY));
        addView(avatarView, LayoutHelper.createLinear(64, 64, Gravity.CENTER_HORIZONTAL));

        nameView = new TextView(context);
        nameView.setTextColor(0xffffffff);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        nameView.setLines(1);
        nameView.setMaxLines(1);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setGravity(Gravity.CENTER);
        addView(nameView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));

        phoneView = new TextView(context);
        phoneView.setTextColor(0xffffffff);
        phoneView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        phoneView.setLines(1);
        phoneView.setMaxLines(1);
        phoneView.setSingleLine(true);
        phoneView.setEllipsize(TextUtils.TruncateAt.END);
        phoneView.setGravity(Gravity.CENTER);
        addView(phoneView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // Unlike the other cells, the line stops at the padding on both sides instead of
            // spanning the full width.
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = AndroidUtilities.dp(120);
        // The height is exactly 120dp, plus 1px when a divider is requested, so the line does not
        // cut into the content.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    public void setValue(ERPVIPEntity vip, boolean divider) {
        // A fixed 0 is passed instead of a per-member value. The colour is then set explicitly
        // from the theme resource.
        avatarDrawable.setInfo(0, vip.name);
        avatarDrawable.setColor(getResources().getColor(R.color.theme_accent_1_light));
        avatarView.setImageDrawable(avatarDrawable);
        nameView.setText(vip.name);
        // TextView shows nothing for a null phone.
        phoneView.setText(vip.phone);
        needDivider = divider;
        setWillNotDraw(!divider);
    }
}
