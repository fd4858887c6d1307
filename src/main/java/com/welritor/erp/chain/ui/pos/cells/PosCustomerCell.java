/*
 * A header row for the current shopper: an avatar placeholder, a white name line, a smaller VIP
 * line under it and a drop-down arrow. A tap anywhere opens a PosCustomerDropdownPopup anchored on
 * the cell, unless it is already showing, and detaching from the window closes it. setCustomer and
 * setCustomerVIP refresh the texts and the avatar colour. setCustomerVIP also hands the VIP name
 * and key to the popup and stops the progress dots, which updateCustomerVIPProgress can start on
 * the VIP line.
 */
package com.welritor.erp.chain.ui.pos.cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.log.FileLog;
import com.welritor.android.ui.Components.FrameLayoutFixed;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Image.AvatarDrawable;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.ThemeColors;
import com.welritor.erp.chain.ui.components.TypingDotsDrawable;
import com.welritor.erp.chain.ui.pos.components.PosCustomerDropdownPopup;
import com.welritor.images.ui.CloudImageView;

public class PosCustomerCell extends FrameLayoutFixed {

    private CloudImageView avatarImage;
    private AvatarDrawable avatarDrawable;
    private TextView nameView;
    private TextView vipView;
    private ImageView arrowView;

    /**
     * Created during field initialisation with this cell as its owner, before the constructor body
     * runs, so it already exists for the click listener and onDetachedFromWindow.
     */
    private PosCustomerDropdownPopup dropdownPopup = new PosCustomerDropdownPopup(getContext(), this);

    private TypingDotsDrawable typingDotsDrawable = new TypingDotsDrawable();
    /**
     * 0 while the dots are off and 1 while they run; this guards against starting or stopping the
     * drawable twice.
     */
    private int typingState;

    public PosCustomerCell(Context context) {
        super(context);

        typingDotsDrawable.setIsChat(false);

        avatarImage = new CloudImageView(context);
        addView(avatarImage, LayoutHelper.createFrame(42, 42, Gravity.LEFT | Gravity.CENTER_VERTICAL, 8, 0, 0, 0));
        avatarDrawable = new AvatarDrawable();
        avatarDrawable.setInfo("会");
        avatarDrawable.setColor(0xff42a5f5);
        avatarImage.setPlaceholderImage(avatarDrawable);

        nameView = new TextView(context);
        nameView.setTextColor(0xffffffff);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        nameView.setLines(1);
        nameView.setMaxLines(1);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setGravity(Gravity.LEFT);
        nameView.setCompoundDrawablePadding(AndroidUtilities.dp(4));
        nameView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));

        // Bottom gravity with a 22dp bottom margin lifts the name above the VIP line, which sits
        // 4dp off the bottom.
        addView(nameView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT,
                Gravity.LEFT | Gravity.BOTTOM, 64, 4, 32, 22));

        arrowView = new ImageView(context);
        arrowView.setScaleType(ImageView.ScaleType.CENTER);
        arrowView.setImageResource(R.drawable.ic_arrow_drop_down_white_24dp);
        addView(arrowView, LayoutHelper.createFrame(24, 24, Gravity.RIGHT | Gravity.TOP, 0f, 4f, 8f, 22f));

        vipView = new TextView(context);
        vipView.setTextColor(0xffd7e8f7);
        vipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        vipView.setLines(1);
        vipView.setMaxLines(1);
        vipView.setSingleLine(true);
        vipView.setEllipsize(TextUtils.TruncateAt.END);
        vipView.setGravity(Gravity.LEFT);
        vipView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        addView(vipView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT,
                Gravity.LEFT | Gravity.BOTTOM, 64, 0, 0, 4));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps do not call show again while the popup is already open.
                if (!dropdownPopup.isShowing()) {
                    dropdownPopup.setAnchorView(v);
                    dropdownPopup.show();
                }
            }
        });
    }

    private void setTypingAnimation(boolean start) {
        if (vipView == null) {
            return;
        }
        if (start) {
            try {
                // Only a change from 0 to 1 attaches the dots, so repeated start requests leave a
                // running animation alone.
                if (typingState != 1) {
                    typingState = 1;
                    if (vipView != null) {
                        vipView.setCompoundDrawablesWithIntrinsicBounds(typingDotsDrawable, null, null, null);
                        vipView.setCompoundDrawablePadding(AndroidUtilities.dp(4));
                        typingDotsDrawable.start();
                    }
                }
            } catch (Exception e) {
                // typingState has already been set to 1 by this point, so later start requests do
                // nothing until a stop resets it.
                FileLog.e("welritor", e);
            }
        } else {
            if (typingState != 0) {
                typingState = 0;
                if (vipView != null) {
                    // Removing the compound drawable and its padding returns the VIP text to its
                    // plain position.
                    vipView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    vipView.setCompoundDrawablePadding(0);
                    typingDotsDrawable.stop();
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismissing here means the popup is not left on screen once its anchor cell is detached.
        if (dropdownPopup != null && dropdownPopup.isShowing()) {
            dropdownPopup.dismiss();
        }
    }

    /**
     * A null or empty name shows a fixed fallback text instead. The avatar takes the theme's
     * secondary colour here, while setCustomerVIP uses a fixed blue.
     */
    public void setCustomer(String name) {
        nameView.setText(TextUtils.isEmpty(name) ? "无购物客户" : name);

        avatarDrawable.setInfo("会");
        avatarDrawable.setColor(ThemeColors.secondaryColor);
        avatarImage.setPlaceholderImage(avatarDrawable);
    }

    public void setCustomerVIP(String vipName, String vipKey) {
        if (TextUtils.isEmpty(vipName)) {
            vipView.setText("");
        } else {
            vipView.setText("[VIP] " + vipName);
        }

        // Every VIP update ends the progress dots, including one with an empty name.
        updateCustomerVIPProgress(false);

        avatarDrawable.setInfo("会");
        avatarDrawable.setColor(0xff42a5f5);
        avatarImage.setPlaceholderImage(avatarDrawable);

        // The popup receives both values even when vipName is empty.
        dropdownPopup.updateVIPCode(vipName, vipKey);
    }

    public void setPopupDelegate(PosCustomerDropdownPopup.PosCustomerDropdownPopupDelegate delegate) {
        dropdownPopup.setDelegate(delegate);
    }

    /**
     * true starts the dots on the VIP line and false removes them; a call that matches the current
     * state has no effect.
     */
    public void updateCustomerVIPProgress(boolean isProgress) {
        setTypingAnimation(isProgress);
    }
}
