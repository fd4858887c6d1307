/*
 * Builds a confirmation-style panel: an optional title, a content message, a 1-pixel divider and a
 * row of two equal-width text buttons. The views are created once in initViews, whichever
 * constructor is used. setContent fills the texts and subscribes to each button's click stream
 * from RxViewAction.clickNoDouble. Clicks are forwarded to a ButtonClickListener. The listener
 * field is read at click time, so it can be set before or after setContent.
 */
package com.welritor.erp.chain.ui.sign.cell;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.ThemeColors;

import rx.functions.Action1;

/**
 * Holds no dialog window itself; it is only the content view, and callers decide where it is
 * placed.
 */
public class AlertDialogCell extends FrameLayout {

    private TextView titleView;
    private TextView contentView;
    private TextView leftButton, rightButton;

    /**
     * May stay null; both click handlers check for null and then drop the click.
     */
    private ButtonClickListener btnClickListener;

    public AlertDialogCell(Context context) {
        super(context);
        initViews(context);
    }

    public AlertDialogCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AlertDialogCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Called from every constructor, so inflating from XML and creating in code give the same
     * child views.
     */
    private void initViews(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        addView(linearLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        titleView = new TextView(context);
        titleView.setTextColor(0xff212121);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setMinimumHeight(AndroidUtilities.dp(36));
        titleView.setMaxLines(1);
        titleView.setGravity(Gravity.CENTER);
        // The title and content take 8dp side margins, and the content also gets an 8dp bottom gap
        // above the divider.
        linearLayout.addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 8, 0, 8, 0));

        contentView = new TextView(context);
        contentView.setGravity(Gravity.CENTER);
        contentView.setMinimumHeight(AndroidUtilities.dp(36));
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        contentView.setTextColor(0xff212121);
        linearLayout.addView(contentView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 8, 0, 8, 8));

        // Created here but added to the column only after the divider, so the line sits between
        // the content and the buttons.
        LinearLayout layoutBtn = new LinearLayout(context);

        //顶部分割
        View beginLine = new View(context);
        beginLine.setBackgroundColor(0xffd9d9d9);
        // The height here is a raw 1 pixel, not converted through dp, so the line stays one pixel
        // thick on any screen density.
        linearLayout.addView(beginLine, LayoutHelper.MATCH_PARENT, 1);

        layoutBtn.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.addView(layoutBtn, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        leftButton = new TextView(context);
        leftButton.setGravity(Gravity.CENTER);
        leftButton.setBackgroundResource(R.drawable.alert_dialog_grey_bg);
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        leftButton.setMinimumHeight(AndroidUtilities.dp(40));
        leftButton.setTextColor(0xffa5a5a5);
        // Both buttons use weight 1.0 in a horizontal row, so each takes half the width whatever
        // its text length.
        layoutBtn.addView(leftButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 1.0f));

        rightButton = new TextView(context);
        rightButton.setGravity(Gravity.CENTER);
        rightButton.setBackgroundResource(R.drawable.alert_dialog_grey_bg);
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        rightButton.setTextColor(ThemeColors.primaryColor);
        rightButton.setMinimumHeight(AndroidUtilities.dp(40));
        layoutBtn.addView(rightButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 1.0f));
    }

    /**
     * Any of the strings may be null or empty. Only the title reacts to that, by hiding itself;
     * the other views just show empty text.
     */
    public void setContent(String title, String content, String leftBtn, String rightBtn) {
        titleView.setText(title);
        // GONE rather than INVISIBLE, so an empty title also frees its 36dp minimum height.
        titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        contentView.setText(content);
        leftButton.setText(leftBtn);
        rightButton.setText(rightBtn);
        RxViewAction.clickNoDouble(leftButton).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Checked per click, so a listener set later, or cleared with null, takes effect
                // without calling setContent again.
                if (btnClickListener != null) {
                    btnClickListener.onLeftClick();
                }
            }
        });
        RxViewAction.clickNoDouble(rightButton).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (btnClickListener != null) {
                    btnClickListener.onRightClick();
                }
            }
        });
    }

    public interface ButtonClickListener {

        /**
         * 点击了左边的按钮
         */
        void onLeftClick();

        /**
         * 点击了右边的按钮
         */
        void onRightClick();

    }

    /**
     * Replaces any earlier listener; passing null silences both buttons.
     */
    public void setOnBtnClickListener(ButtonClickListener clickListener) {
        this.btnClickListener = clickListener;
    }
}
