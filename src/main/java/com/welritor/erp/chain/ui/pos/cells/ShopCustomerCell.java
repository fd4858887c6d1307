/*
 * A 56dp customer row for the point-of-sale screen with an avatar placeholder, a two-line customer
 * name, a one-line VIP line under it and a menu icon. setCustomer fills the name, and
 * setCustomerVIP fills the VIP line and hands name and phone to a PosCustomerFragment that the
 * cell owns. showCustomerMenu later shows that fragment with a caller's listener. A dots animation
 * beside the VIP text is switched on and off through updateCustomerVIPProgress. When the cell is
 * detached, any menu dialog it opened is dismissed.
 */
package com.welritor.erp.chain.ui.pos.cells;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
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
import com.welritor.erp.chain.ui.pos.PosCustomerFragment;
import com.welritor.images.ui.CloudImageView;

public class ShopCustomerCell extends FrameLayoutFixed {
    private TextView nameView;

    /**
     * 0 means no dots are shown and 1 means the dots animation is attached to vipView.
     * setTypingAnimation acts only when the requested state differs from this value, so repeated
     * calls with the same flag do nothing.
     */
    private int typingState;
    private TypingDotsDrawable typingDrawable;
    private TextView vipView;

    private CloudImageView avatarImage;
    private AvatarDrawable avatarDrawable;
    private ImageView menuIcon;

    /**
     * There is one fragment per cell, created in initViews and reused, so data from setCustomerVIP
     * and the listener from showCustomerMenu meet in the same instance.
     */
    private PosCustomerFragment customerFragment;

    public ShopCustomerCell(Context context) {
        super(context);
        initViews(context);
    }

    public ShopCustomerCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ShopCustomerCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        setBackgroundResource(R.drawable.layout_grey_border);

        customerFragment = new PosCustomerFragment();
        typingDrawable = new TypingDotsDrawable();
        typingDrawable.setIsChat(false);

        avatarImage = new CloudImageView(context);
        addView(avatarImage, LayoutHelper.createFrame(40, 40, Gravity.LEFT | Gravity.CENTER_VERTICAL, 4, 0, 0, 0));
        avatarDrawable = new AvatarDrawable();
        avatarDrawable.setInfo("会");
        avatarDrawable.setColor(0xFF42A5F5);
        avatarImage.setPlaceholderImage(avatarDrawable);

        nameView = new TextView(context);
        nameView.setTextColor(0xFF212121);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        nameView.setLines(2);
        nameView.setMaxLines(2);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The 22dp bottom margin keeps the two-line name above the VIP line, which is pinned to
        // the bottom with a 4dp margin. The 56dp left margin clears the 40dp avatar and its 4dp
        // inset.
        addView(nameView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM, 56, 4, 32, 22));

        menuIcon = new ImageView(context);
        menuIcon.setScaleType(ImageView.ScaleType.CENTER);
        menuIcon.setImageResource(R.drawable.ic_more_vert_grey600_24dp);
        // The 24dp menu icon sits at the right edge, vertically centred. The name's 32dp right
        // margin leaves room for it.
        addView(menuIcon, LayoutHelper.createFrame(24, 24, Gravity.RIGHT | Gravity.CENTER_VERTICAL));

        vipView = new TextView(context);
        vipView.setTextColor(0x80212121);
        vipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        vipView.setLines(1);
        vipView.setMaxLines(1);
        vipView.setSingleLine(true);
        vipView.setEllipsize(TextUtils.TruncateAt.END);
        vipView.setGravity(Gravity.LEFT);
        addView(vipView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT,
                Gravity.LEFT | Gravity.BOTTOM, 56, 0, 0, 4));
    }

    /**
     * With start set to true, the dots drawable goes left of the VIP text with 4dp padding and
     * starts animating. With start set to false, the drawable and padding are removed and the
     * drawable is stopped. Each branch first checks typingState, so only a real change touches the
     * view.
     */
    private void setTypingAnimation(boolean start) {
        if (vipView != null) {
            if (start) {
                try {
                    if (typingState != 1) {
                        typingState = 1;
                        if (vipView != null) {
                            vipView.setCompoundDrawablesWithIntrinsicBounds(typingDrawable, null, null, null);
                            vipView.setCompoundDrawablePadding(AndroidUtilities.dp(4));
                            typingDrawable.start();
                        }
                    }
                } catch (Exception e) {
                    // Failures while starting are logged through FileLog and not rethrown to the
                    // caller.
                    FileLog.e("welritor", e);
                }
            } else {
                if (typingState != 0) {
                    typingState = 0;
                    if (vipView != null) {
                        vipView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        vipView.setCompoundDrawablePadding(0);
                        typingDrawable.stop();
                    }
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The fragment is dismissed only when it has a dialog that is currently showing, so
        // detaching a cell whose menu was never opened leaves the fragment alone.
        if (customerFragment != null
                && customerFragment.getDialog() != null
                && customerFragment.getDialog().isShowing()) {
            customerFragment.dismiss();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(56), MeasureSpec.EXACTLY));
    }

    public void setCustomer(String customer) {
        // A null or empty customer shows a fixed placeholder text instead of a blank name.
        nameView.setText(TextUtils.isEmpty(customer) ? "无购物客户" : customer);
        avatarDrawable.setInfo("会");
        // This uses the theme's secondary color, while setCustomerVIP sets a fixed color, so the
        // avatar color comes from whichever of the two was called last.
        avatarDrawable.setColor(ThemeColors.secondaryColor);
        avatarImage.setPlaceholderImage(avatarDrawable);
    }


    /**
     * An empty name clears the VIP line, and any other name gets a VIP prefix. Every call stops
     * the progress dots and forwards name and phone to the fragment, even when they are empty.
     */
    public void setCustomerVIP(String name, String phone) {
        if (TextUtils.isEmpty(name)) {
            vipView.setText("");
        } else {
            vipView.setText("[VIP] " + name);
        }
        updateCustomerVIPProgress(false);

        avatarDrawable.setInfo("会");
        avatarDrawable.setColor(0xFF42A5F5);
        avatarImage.setPlaceholderImage(avatarDrawable);

        customerFragment.setCustomer(name, phone);
    }

    public void showCustomerMenu(FragmentManager manager, PosCustomerFragment.ActionListener listener) {
        // The listener is replaced before the early return, so an already open menu still reports
        // to the newest listener.
        customerFragment.setListener(listener);
        // Running pending transactions first makes isAdded reflect a show that was committed but
        // not yet executed, for example after a quick double tap, so the same fragment is not
        // added twice.
        manager.executePendingTransactions();
        if (customerFragment.isAdded()) {
            return;
        }
        customerFragment.show(manager, "customerDailog");
    }

    /**
     * Passing true shows the animated dots beside the VIP text, and passing false removes them.
     */
    public void updateCustomerVIPProgress(boolean isShow) {
        setTypingAnimation(isShow);
    }

}
