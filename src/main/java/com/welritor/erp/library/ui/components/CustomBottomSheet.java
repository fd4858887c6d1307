/*
 * Builds a bottom sheet that shows a title, a message and up to two text buttons in a row along
 * the bottom. The constructor replaces containerView with a FrameLayout that paints a shadow
 * background from topOffset. That frame also dismisses the sheet on a tap above topOffset and
 * refreshes the offsets after every layout. addNegativeButton and addPositiveButton show a button,
 * set its text and subscribe a click action, then return the sheet so calls can be chained.
 */
package com.welritor.erp.library.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.ActionBar.BottomSheet;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.library.R;

import rx.functions.Action1;

public class CustomBottomSheet extends BottomSheet {

    private View[] dividerViews = new View[2];
    private TextButton negativeButton;
    private TextButton positiveButton;
    private CharSequence title;
    private CharSequence message;

    private Drawable shadowDrawable;
    private TextView titleView;
    private TextView messageView;

    private LinearLayout buttonLayout;

    /**
     * Vertical offset in pixels that the background, the title and the top divider start from; it
     * is refreshed on every container layout.
     */
    private int topOffset;
    /**
     * Copies the message view's top padding into topOffset and shifts the title and divider by it.
     * It then invalidates the container so onDraw repaints the shadow at the new offset.
     */
    private void updateLayoutOffsets() {
        topOffset = messageView.getPaddingTop();
        titleView.setTranslationY(topOffset);
        dividerViews[0].setTranslationY(topOffset);
        containerView.invalidate();
    }

    public CustomBottomSheet(Context context, boolean needFocus, CharSequence title, CharSequence message) {
        super(context, needFocus);
        this.title = title;
        this.message = message;
        shadowDrawable = context.getResources().getDrawable(R.drawable.sheet_shadow);

        containerView = new FrameLayout(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                // The shadow starts backgroundPaddingTop above topOffset, so the drawable's own
                // top padding sits above the content.
                shadowDrawable.setBounds(0, topOffset - backgroundPaddingTop, getMeasuredWidth(), getMeasuredHeight());
                shadowDrawable.draw(canvas);
            }

            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                // A down event above topOffset dismisses the sheet and consumes the gesture. While
                // topOffset is 0 this never fires.
                if (event.getAction() == MotionEvent.ACTION_DOWN && topOffset != 0 && event.getY() < topOffset) {
                    dismiss();
                    return true;
                }
                return super.onInterceptTouchEvent(event);
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                updateLayoutOffsets();
            }

            @Override
            public boolean onTouchEvent(MotionEvent e) {
                // Once dismissed, the container ignores further touches.
                if (isDismissed()) {
                    return false;
                }
                return super.onTouchEvent(e);
            }

            @Override
            public void requestLayout() {
                super.requestLayout();
            }
        };
        // A FrameLayout skips onDraw by default; without this call the shadow would never be
        // painted.
        containerView.setWillNotDraw(false);
        // Horizontal padding matches the sheet background's side padding, so the content lines up
        // inside the shadow.
        containerView.setPadding(backgroundPaddingLeft, 0, backgroundPaddingLeft, 0);

        titleView = new TextView(context);
        titleView.setLines(1);
        titleView.setSingleLine(true);

        titleView.setTextColor(0xff212121);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        titleView.setPadding(AndroidUtilities.dp(18), 0, AndroidUtilities.dp(18), 0);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        containerView.addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
        // The title consumes every touch it receives.
        titleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        titleView.setText(title);
        dividerViews[0] = new View(context);
        dividerViews[0].setBackgroundResource(R.drawable.header_shadow);
        // The divider under the title starts fully transparent and invisible; the tag 1 is set on
        // it here.
        dividerViews[0].setAlpha(0);
        dividerViews[0].setVisibility(View.INVISIBLE);
        dividerViews[0].setTag(1);
        containerView.addView(dividerViews[0], LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 3, Gravity.TOP | Gravity.LEFT, 0, 48, 0, 0));

        messageView = new TextView(context);
        messageView.setTextColor(0xff212121);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        messageView.setPadding(AndroidUtilities.dp(18), 0, AndroidUtilities.dp(18), 0);
        messageView.setGravity(Gravity.CENTER_VERTICAL);
        // Top margin 48 places the message just below the 48dp title. Bottom margin 72 keeps it
        // clear of the 56dp button row.
        containerView.addView(messageView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 0, 48, 0, 24 * 3));

        messageView.setText(message);

        buttonLayout = new LinearLayout(context);
        buttonLayout.setGravity(Gravity.CENTER_VERTICAL);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        containerView.addView(buttonLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 56, Gravity.BOTTOM | Gravity.LEFT));

        negativeButton = new TextButton(context);
        // Both buttons have width 0 and weight 1, so they share the row equally, with 8dp on each
        // side of the gap between them.
        buttonLayout.addView(negativeButton, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f, 0, 0, 8, 0));

        positiveButton = new TextButton(context);
        buttonLayout.addView(positiveButton, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f, 8, 0, 0, 0));
    }

    public CustomBottomSheet addNegativeButton(CharSequence buttonTitle, Action1 button) {
        // Fills the negative slot only if the positive button is already visible; otherwise the
        // positive button's slot is used with normal styling.
        TextButton btn = positiveButton.getVisibility() == View.VISIBLE ? negativeButton : positiveButton;
        btn.setNormalAction();
        btn.setVisibility(View.VISIBLE);
        btn.setText(buttonTitle);

        // With no action given, a click on the button just dismisses the sheet.
        if (button == null) {
            RxViewAction.clickNoDouble(btn).subscribe(new Action1() {
                @Override
                public void call(Object o) {
                    dismiss();
                }
            });
        } else {
            RxViewAction.clickNoDouble(btn).subscribe(button);
        }
        return this;
    }

    /**
     * Always uses the positive slot with primary styling; a null action makes the click dismiss
     * the sheet.
     */
    public CustomBottomSheet addPositiveButton(CharSequence buttonTitle, Action1 button) {
        TextButton btn = positiveButton;
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setPrimaryAction();
        positiveButton.setText(buttonTitle);

        if (button == null) {
            RxViewAction.clickNoDouble(btn).subscribe(new Action1() {
                @Override
                public void call(Object o) {
                    dismiss();
                }
            });
        } else {
            RxViewAction.clickNoDouble(btn).subscribe(button);
        }
        return this;
    }
}
