/*
 * Builds a panel of eight round action buttons in two rows of four, under a row showing the
 * current operator and a thin divider, and reports taps to a delegate as an index. onMeasure fixes
 * the height, and onLayout places each child by hand. For a circular reveal,
 * onRevealAnimationStart shrinks every slot and clears its distance and marker tag. Each later
 * onRevealAnimationProgress call then pops in the slots the growing circle has reached, so Start
 * must run before Progress on each opening.
 */
package com.welritor.erp.chain.ui.pos.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.welritor.android.AndroidUtilities;
import com.welritor.erp.chain.ui.cells.FunctionAttachView.AttachButton;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.ui.pos.PosActivity;
import com.welritor.erp.chain.ui.pos.cells.PosEmployeeCell;

import java.util.ArrayList;

public class PosAttachView extends FrameLayout {

    private PosActivity activity;
    private PosEmployeeCell employeeCell;
    private View divider;
    /**
     * Slot table shared with the reveal code: slots 0 to 7 hold the action buttons in tag order,
     * slot 8 the operator cell and slot 9 the divider. The reveal loops stop at 8 or 10, so the
     * remaining slots are never read.
     */
    private View[] buttons = new View[20];
    /**
     * Distance from each slot's center to the reveal origin, filled on the first progress call
     * after a reset; 0 means not yet computed.
     */
    private float[] buttonDistances = new float[20];
    private DecelerateInterpolator interpolator = new DecelerateInterpolator();
    private boolean useRevealAnimation;
    private float revealRadius;

    private PosAttachViewDelegate delegate;

    public PosAttachView(Context context) {
        super(context);
        setUseRevealAnimation(true);

        employeeCell = new PosEmployeeCell(context);
        buttons[8] = employeeCell;
        addView(employeeCell, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Reports -1, outside the 0 to 7 range of the action buttons, so the delegate can tell the
        // operator row apart.
        employeeCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.didPressedButton(-1);
                }
            }
        });

        divider = new View(getContext());
        buttons[9] = divider;
        divider.setBackgroundColor(0xffd2d2d2);
        addView(divider, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1, Gravity.TOP | Gravity.LEFT));

        // The label, icon and background arrays are parallel: entry a sets up the button whose
        // tag, and delegate index, is a.
        CharSequence[] items = new CharSequence[]{"商品检索", "对症用药", "作废订单", "提交订单", "设置", "接待记录", "添加套餐", ""};
        int[] icons = new int[]{
                R.drawable.ic_search_white_24dp,
                R.drawable.ic_search_white_24dp,
                R.drawable.ic_close_white_24dp,
                R.drawable.ic_done_all_white_24dp,
                R.drawable.ic_settings_white_24dp,
                R.drawable.ic_today_white_24dp,
                R.drawable.ic_add_shopping_cart_white_24dp,

                R.drawable.attach_hide2
        };
        int[] bgRs = new int[]{
                R.drawable.attach_green_states,
                R.drawable.attach_green_states,
                R.drawable.attach_red_states,
                R.drawable.attach_deep_blue_states,

                R.drawable.attach_yellow_states,

                R.drawable.attach_purple_states,

                R.drawable.attach_deep_blue_states,

                R.drawable.attach_grey_states
        };
        for (int a = 0; a < 8; a++) {
            AttachButton attachButton = new AttachButton(context);

            if (a == 7) {
                attachButton.imageView.setPadding(0, AndroidUtilities.dp(4), 0, 0);
            }
            attachButton.imageView.setBackgroundResource(bgRs[a]);
            attachButton.imageView.setImageResource(icons[a]);

            attachButton.textView.setText(items[a]);
            addView(attachButton, LayoutHelper.createFrame(85, 90, Gravity.TOP | Gravity.LEFT));
            // The click listener reads this boxed index back, so it needs no captured loop
            // variable.
            attachButton.setTag(a);
            buttons[a] = attachButton;
            attachButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (delegate != null) {
                        delegate.didPressedButton((Integer) view.getTag());
                    }
                }
            });
        }
        // Consumes every touch that no child handled, so taps on empty parts of the panel do not
        // reach views behind it.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * A false value is always stored. A true value is stored only on API 18 or later on a
     * non-tablet device; otherwise the field keeps its previous value.
     */
    private void setUseRevealAnimation(boolean value) {
        if (!value || (value && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && !AndroidUtilities.isTablet())) {
            useRevealAnimation = value;
        }
    }

    protected float getRevealRadius() {
        return revealRadius;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = 8;
        r -= l;
        l = 0;

        int topMargin = AndroidUtilities.dp(8);
        employeeCell.layout(0, topMargin, r, topMargin + employeeCell.getMeasuredHeight());
        divider.layout(l, AndroidUtilities.dp(56), r, AndroidUtilities.dp(56) + divider.getMeasuredHeight());
        // Reuses l as the gap between columns: the width minus four 85dp buttons and 20dp of side
        // margin, split three ways. For a width of dp(400) the gap is (dp(400) - dp(360)) / 3.
        l = (r - AndroidUtilities.dp(85 * 4 + 20)) / 3;

        // Buttons are laid out in two rows of four.
        for (int a = 0; a < count; a++) {
            // a / 4 is integer division, so row 0 sits at 64dp and row 1 at 159dp; a % 4 picks the
            // column, placing button 5 at dp(10) + dp(85) + gap.
            int top = AndroidUtilities.dp(64 + a / 4 * 95);
            int left = AndroidUtilities.dp(10) + (a % 4) * (AndroidUtilities.dp(85) + l);
            buttons[a].layout(left, top, left + buttons[a].getMeasuredWidth(), top + buttons[a].getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec, but the height is forced to exactly dp(258) whatever
        // the parent offers.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(45 + 90 + 90 + 33), MeasureSpec.EXACTLY));
    }

    public void init(PosActivity activity, String operatorName) {
        this.activity = activity;
        updateOperatorCell(operatorName);
    }

    public void onDestroy() {

    }

    public void onRevealAnimationEnd(boolean open) {

    }

    @SuppressLint("NewApi")
    public void onRevealAnimationProgress(boolean open, float radius, int x, int y) {
        if (open) {
            // Through API 19 the operator cell and divider, slots 8 and 9, are included so they
            // fade in as well.
            int count = Build.VERSION.SDK_INT <= 19 ? 10 : 8;
            for (int a = 0; a < count; a++) {
                // The resource id serves only as a unique tag key; a non-null value marks a slot
                // already started in this opening.
                if (buttons[a].getTag(R.string.app_name) != null) {
                    continue;
                }
                // Computed once per opening from the current layout. Example: a center at (100,
                // 100) with the origin at (100, 300) gives distance 200, dx 0 and dy 1. The pivot
                // then moves 20dp below center, toward the origin.
                if (buttonDistances[a] == 0) {
                    int cx = buttons[a].getLeft() + buttons[a].getMeasuredWidth() / 2;
                    int cy = buttons[a].getTop() + buttons[a].getMeasuredHeight() / 2;
                    buttonDistances[a] = (float) Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy));
                    float dx = (x - cx) / buttonDistances[a];
                    float dy = (y - cy) / buttonDistances[a];
                    buttons[a].setPivotX(buttons[a].getMeasuredWidth() / 2 + dx * AndroidUtilities.dp(20));
                    buttons[a].setPivotY(buttons[a].getMeasuredHeight() / 2 + dy * AndroidUtilities.dp(20));
                }
                // Only animate views the reveal circle has reached.
                if (buttonDistances[a] > radius + AndroidUtilities.dp(27)) {
                    continue;
                }
                // Marking the slot first makes later progress calls skip it.
                buttons[a].setTag(R.string.app_name, 1);

                final ArrayList<Animator> animators = new ArrayList<>();
                final ArrayList<Animator> animators2 = new ArrayList<>();

                // Only the buttons scale: from 0.7 to 1.05 over 150ms, then back to 1.0 over 100ms
                // once the first set ends, which gives a slight overshoot.
                if (a < 8) {
                    animators.add(ObjectAnimator.ofFloat(buttons[a], "scaleX", new float[]{0.7f, 1.05f}));
                    animators.add(ObjectAnimator.ofFloat(buttons[a], "scaleY", new float[]{0.7f, 1.05f}));
                    animators2.add(ObjectAnimator.ofFloat(buttons[a], "scaleX", new float[]{1.0f}));
                    animators2.add(ObjectAnimator.ofFloat(buttons[a], "scaleY", new float[]{1.0f}));
                }
                // Through API 19 every slot starts fully transparent, so the first phase also
                // raises alpha to 1; slots 8 and 9 get only this fade.
                if (Build.VERSION.SDK_INT <= 19) {
                    animators.add(ObjectAnimator.ofFloat(buttons[a], "alpha", new float[]{1.0f}));
                }
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(animators);
                animatorSet.setDuration(150);
                animatorSet.setInterpolator(interpolator);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Built when the first phase ends, from the animators2 list captured from
                        // the enclosing call.
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.playTogether(animators2);
                        animatorSet.setDuration(100);
                        animatorSet.setInterpolator(interpolator);
                        animatorSet.start();
                    }
                });
                animatorSet.start();
            }
        }
    }

    @SuppressLint("NewApi")
    public void onRevealAnimationStart(boolean open) {
        if (open) {
            int count = Build.VERSION.SDK_INT <= 19 ? 10 : 8;
            for (int a = 0; a < count; a++) {
                if (Build.VERSION.SDK_INT <= 19) {
                    if (a < 8) {
                        buttons[a].setScaleX(0.1f);
                        buttons[a].setScaleY(0.1f);
                    }
                    buttons[a].setAlpha(0.0f);
                } else {
                    buttons[a].setScaleX(0.7f);
                    buttons[a].setScaleY(0.7f);
                }
                buttons[a].setTag(R.string.app_name, null);
                buttonDistances[a] = 0;
            }
        }
    }

    public void setDelegate(PosAttachViewDelegate delegate) {
        this.delegate = delegate;
    }

    @SuppressLint("NewApi")
    protected void setRevealRadius(float radius) {
        revealRadius = radius;
    }

    public void updateOperatorCell(String name) {
        employeeCell.setTextAndValue("当前操作人员", name, false);
    }

    /**
     * Receives 0 to 7 for the action buttons, in label-array order, and -1 for the operator row.
     */
    public interface PosAttachViewDelegate {
        public abstract void didPressedButton(int index);
    }

    private class InnerAnimator {

    }
}
