/*
 * Member row of fixed height for lists. The constructor lays out an avatar, a name line, a status
 * line, an optional icon and a check box, all offset by the padding argument. setData stores the
 * member, the name and status overrides and an icon resource, then update pushes the stored values
 * into the views. The check box stays hidden until setChecked is first called.
 */
package com.welritor.erp.chain.im.cell;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.CheckBox;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Image.AvatarDrawable;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.db.entity.MemberEntity;
import com.welritor.images.ui.CloudImageView;

public class MemberCell extends FrameLayout {

    private CloudImageView avatarImageView;
    private TextView nameTextView;
    private TextView descTextView;
    private CheckBox checkBox;
    private ImageView imageView;

    private AvatarDrawable avatarDrawable;

    /**
     * When null, update does nothing. setData sets it to null when given a null user.
     */
    private MemberEntity currentUser = null;

    /**
     * Optional text overrides. When null, update falls back to the member's own name, or leaves
     * the status line unchanged.
     */
    private CharSequence currrntStatus;
    private CharSequence currentName;
    /**
     * Drawable resource for the icon; 0 means no icon.
     */
    private int currentDrawable;

    private String lastName = null;
    private String lastAvatar = null;

    private int statusColor = 0xffa8a8a8;
    private int statusOnlineColor = 0xff3b84c0;

    /**
     * padding shifts the avatar, the text and the check box right by the same dp amount, so their
     * relative layout holds. With padding 0 the avatar starts at 7dp and the text at 68dp.
     */
    public MemberCell(Context context, int padding) {
        super(context);

        avatarImageView = CloudImageView.create(context);
        avatarImageView.setRound(AndroidUtilities.dp(24));
        addView(avatarImageView);
        LayoutParams layoutParams = (LayoutParams) avatarImageView.getLayoutParams();
        layoutParams.width = AndroidUtilities.dp(48);
        layoutParams.height = AndroidUtilities.dp(48);
        layoutParams.gravity = Gravity.LEFT;
        // A 48dp avatar with 8dp top margin in the fixed 64dp row leaves 8dp below it as well.
        layoutParams.leftMargin = AndroidUtilities.dp(7 + padding);
        layoutParams.rightMargin = 0;
        layoutParams.topMargin = AndroidUtilities.dp(8);
        avatarImageView.setLayoutParams(layoutParams);

        avatarDrawable = new AvatarDrawable();

        nameTextView = new TextView(context);
        nameTextView.setTextColor(0xff212121);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        nameTextView.setLines(1);
        nameTextView.setMaxLines(1);
        nameTextView.setSingleLine(true);
        nameTextView.setEllipsize(TextUtils.TruncateAt.END);
        nameTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addView(nameTextView);
        layoutParams = (LayoutParams) nameTextView.getLayoutParams();
        layoutParams.width = LayoutHelper.WRAP_CONTENT;
        layoutParams.height = LayoutHelper.WRAP_CONTENT;
        layoutParams.leftMargin = AndroidUtilities.dp(68 + padding);
        layoutParams.rightMargin = AndroidUtilities.dp(16);
        // The 10.5dp and 33.5dp top margins stack the name line above the status line inside the
        // 64dp row.
        layoutParams.topMargin = AndroidUtilities.dp(10.5f);
        layoutParams.gravity = Gravity.LEFT;
        nameTextView.setLayoutParams(layoutParams);


        descTextView = new TextView(context);
        descTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        descTextView.setLines(1);
        descTextView.setMaxLines(1);
        descTextView.setSingleLine(true);
        descTextView.setEllipsize(TextUtils.TruncateAt.END);
        descTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addView(descTextView);
        layoutParams = (LayoutParams) descTextView.getLayoutParams();
        layoutParams.width = LayoutHelper.WRAP_CONTENT;
        layoutParams.height = LayoutHelper.WRAP_CONTENT;
        layoutParams.leftMargin = AndroidUtilities.dp(68 + padding);
        layoutParams.rightMargin = AndroidUtilities.dp(16);
        layoutParams.topMargin = AndroidUtilities.dp(33.5f);
        layoutParams.gravity = Gravity.LEFT;
        descTextView.setLayoutParams(layoutParams);


        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        addView(imageView);
        layoutParams = (LayoutParams) imageView.getLayoutParams();
        layoutParams.width = LayoutHelper.WRAP_CONTENT;
        layoutParams.height = LayoutHelper.WRAP_CONTENT;
        layoutParams.leftMargin = AndroidUtilities.dp(16);
        layoutParams.rightMargin = AndroidUtilities.dp(0);
        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        imageView.setLayoutParams(layoutParams);

        // Starts INVISIBLE rather than GONE. setChecked makes it visible and nothing in this class
        // hides it again.
        checkBox = new CheckBox(context, R.drawable.round_check2);
        checkBox.setVisibility(INVISIBLE);
        addView(checkBox);
        layoutParams = (LayoutParams) checkBox.getLayoutParams();
        layoutParams.width = AndroidUtilities.dp(22);
        layoutParams.height = AndroidUtilities.dp(22);
        layoutParams.topMargin = AndroidUtilities.dp(38);
        // Left 37+padding and top 38dp put the 22dp box over the avatar's lower right corner
        // (avatar spans 7..55dp across and 8..56dp down with padding 0).
        layoutParams.leftMargin = AndroidUtilities.dp(37 + padding);
        layoutParams.rightMargin = 0;
        layoutParams.gravity = Gravity.LEFT;
        checkBox.setLayoutParams(layoutParams);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cleared so the avatar counts as not yet loaded after the view is detached, as when a
        // list recycles it.
        lastAvatar = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is always forced to exactly 64dp; the width follows the parent.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(64), MeasureSpec.EXACTLY));
    }

    public void setChecked(boolean checked, boolean animated) {
        if (checkBox.getVisibility() != VISIBLE) {
            checkBox.setVisibility(VISIBLE);
        }
        checkBox.setChecked(checked, animated);
    }

    /**
     * A null user clears both text lines but keeps the avatar and icon as they were. A non-null
     * user is stored together with the overrides and shown at once through update.
     */
    public void setData(MemberEntity user, CharSequence name, CharSequence status, int resId) {
        if (user == null) {
            currrntStatus = null;
            currentName = null;
            currentUser = null;
            nameTextView.setText("");
            descTextView.setText("");
        } else {
            currrntStatus = status;
            currentName = name;
            currentUser = user;
            currentDrawable = resId;
            // Removes the old placeholder before update sets a new one for this member.
            avatarImageView.setPlaceholderImage(null);
            update(0);
        }
    }

    public void setStatusColors(int color, int onColor) {
        statusColor = color;
        statusOnlineColor = onColor;
    }

    /**
     * The mask argument is not read; each call redraws everything from the stored fields.
     */
    public void update(int mask) {
        if (currentUser != null) {
            String avatar = currentUser.getAvatar();
            // The member's hashCode is passed with the name to set up the placeholder avatar.
            avatarDrawable.setInfo(currentUser.hashCode(), currentUser.getName());
            lastName = currentUser.getName();
            lastAvatar = avatar;

            if (currentName != null) {
                nameTextView.setText(currentName);
            } else {
                nameTextView.setText(currentUser.getName());
            }

            descTextView.setTextColor(statusColor);

            if (currrntStatus != null) {
                descTextView.setText(currrntStatus);
                descTextView.setTextColor(statusColor);
            }

            // A resId of 0 makes the icon invisible while it keeps its place in the layout.
            imageView.setVisibility(currentDrawable == 0 ? INVISIBLE : VISIBLE);
            imageView.setImageResource(currentDrawable);
            avatarImageView.setPlaceholderImage(avatarDrawable);
            avatarImageView.setImagePath(currentUser.getAvatar());
        }
    }
}
