/*
 * Member list row showing a round avatar generated from the member's name and, beside it, the name
 * and an optional phone line. setValue copies fields from an ERPVIPEntity into the views and
 * records whether a bottom divider is wanted; onMeasure and onDraw both read that flag, so it must
 * be set through setValue before the row is measured and drawn.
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
import com.welritor.erp.chain.db.entity.ERPVIPEntity;

public class MemberProfileCell extends LinearLayout {
    /**
     * Shared by every instance and created by whichever one initialises first.
     */
    private static Paint paint;
    private boolean needDivider;
    private BackupImageView avatarView;
    private AvatarDrawable avatarDrawable;
    private TextView nameView;
    private TextView descView;
    private ERPVIPEntity memberEntity;

    public MemberProfileCell(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }
        setOrientation(HORIZONTAL);

        avatarDrawable = new AvatarDrawable();
        avatarView = new BackupImageView(context);

        avatarView = new BackupImageView(context);
        avatarView.setRoundRadius(AndroidUtilities.dp(28));
        avatarView.setBackgroundResource(R.drawable.rm_round_grey);
        avatarView.setSize(AndroidUtilities.dp(56), AndroidUtilities.dp(56));
        // MULTIPLY with 0xff999999 scales each colour channel the image receiver draws by
        // 0x99/0xff, about sixty percent, darkening the image.
        avatarView.getImageReceiver().setColorFilter(new PorterDuffColorFilter(0xff999999, PorterDuff.Mode.MULTIPLY));

        addView(avatarView, LayoutHelper.createLinear(64, 64, Gravity.CENTER_VERTICAL | Gravity.LEFT, 16, 0, 8, 0));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(VERTICAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // Width 0 with weight 1.0 lets the text column take all the width left after the avatar
        // and the margins.
        addView(layout, LayoutHelper.createLinear(0, LayoutParams.WRAP_CONTENT, 1.0f, Gravity.CENTER_VERTICAL, 8, 0, 16, 0));

        nameView = new TextView(context);
        nameView.setTextColor(0xff212121);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        nameView.setLines(1);
        nameView.setMaxLines(1);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setGravity(Gravity.LEFT);
        layout.addView(nameView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 8, 0, 16, 0));

        descView = new TextView(context);
        descView.setTextColor(0xff757575);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        descView.setMaxLines(2);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        descView.setGravity(Gravity.LEFT);
        layout.addView(descView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 8, 4, 16, 0));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = AndroidUtilities.dp(100);
        // Fixed height of dp(100), plus one pixel when the divider is on so the line drawn at
        // height - 1 gets its own row; if dp(100) returns 200, the spec becomes 201.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    public void setValue(ERPVIPEntity entity, boolean needDivider) {
        this.memberEntity = entity;
        // entity is dereferenced straight away, so it must not be null.
        avatarDrawable.setInfo(entity.name);
        avatarDrawable.setColor(ThemeColors.primaryColor);
        // avatarDrawable, set up just above from the name and the theme's primary colour, is
        // passed as the drawable for the avatar.
        avatarView.setImage("", "", avatarDrawable);
        nameView.setText(entity.name);
        // A null or empty phone collapses the description with GONE, so the name alone stays
        // centred in the column.
        descView.setVisibility(TextUtils.isEmpty(entity.phone) ? View.GONE : View.VISIBLE);
        descView.setText(entity.phone);
        this.needDivider = needDivider;
        // Clearing willNotDraw only when a divider is needed keeps onDraw from running for rows
        // without one.
        setWillNotDraw(!needDivider);
    }
}
