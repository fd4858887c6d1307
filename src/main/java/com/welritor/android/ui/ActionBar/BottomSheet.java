/*
 * Runs a bottom sheet dialog: onCreate wraps containerView in a full-screen dimmed FrameLayout,
 * show slides the sheet up, and dismiss slides it down before the dialog really closes. Touch
 * handling is split between the wrapper's intercept, which feeds trackSwipe so a downward drag can
 * take over from the sheet's children, and its onTouchEvent, which carries an intercepted drag on
 * or closes the sheet on a tap above it. The dismissed flag is shared by show, dismiss and
 * isDismissed. The Builder assembles a simple list sheet and fills containerView before the dialog
 * is shown.
 */
package com.welritor.android.ui.ActionBar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

/**
 * Dialog whose content (containerView, set by the subclass or the Builder before show) slides up
 * from the bottom of the screen over a dimmed background. A tap on the dimmed part, or a downward
 * swipe when canDismissWithSwipe, closes it.
 */
public class BottomSheet extends Dialog {

    /**
     * Must be set before the dialog is first shown, since onCreate adds it to the wrapper.
     */
    protected ViewGroup containerView;
    protected int backgroundPaddingTop = AndroidUtilities.dp(8);
    protected int backgroundPaddingLeft;
    private boolean dismissed;
    /**
     * Raw screen y of the last ACTION_DOWN, the origin of the drag distance.
     */
    private float startY;
    /**
     * True once a drag has passed the slop; both the intercept result and the routing in
     * onTouchEvent follow it.
     */
    private boolean swiping;

    public BottomSheet(Context context, boolean needFocus) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        if (!needFocus) {
            // With this flag the sheet's window does not take input-method focus.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    protected boolean canDismissWithSwipe() {
        return true;
    }

    public boolean isDismissed() {
        return dismissed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(getContext()) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                // When swipes are off, trackSwipe is never called and swiping stays false. Once
                // trackSwipe returns true, the wrapper takes the rest of the gesture from the
                // child.
                return canDismissWithSwipe() && trackSwipe(event) || super.onInterceptTouchEvent(event);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (swiping) {
                    trackSwipe(event);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN && event.getY() < containerView.getTop()) {
                    dismiss();
                }
                // Returning true keeps the wrapper receiving the rest of the gesture.
                return true;
            }
        };
        container.setBackgroundDrawable(new ColorDrawable(0x80000000));
        container.addView(containerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A transparent window background lets the wrapper's dim show through instead of the
        // theme's background.
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public void show() {
        super.show();
        // Reset so that a sheet shown again after a dismiss can be dismissed again.
        dismissed = false;
        // Starts one screen height below its rest place so it slides fully into view over 200 ms.
        containerView.setTranslationY(AndroidUtilities.displaySize.y);
        containerView.animate().translationY(0).setDuration(200).start();
    }

    /**
     * A drag that starts on the sheet and goes down by more than a touch slop moves it; released
     * past a third of its height the sheet closes, otherwise it slides back.
     */
    private boolean trackSwipe(MotionEvent event) {
        float y = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = y;
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only downward movement starts a drag; moving up never passes this check.
                if (!swiping && y - startY > AndroidUtilities.dp(8)) {
                    swiping = true;
                }
                if (swiping) {
                    // Clamped at 0 so the sheet follows the finger down but never rises above its
                    // rest place.
                    containerView.setTranslationY(Math.max(0, y - startY));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // This uses integer division: for a 600-pixel sheet the limit is 200, so a
                    // release at 250 closes the sheet and a release at 150 slides it back.
                    if (containerView.getTranslationY() > containerView.getMeasuredHeight() / 3) {
                        dismiss();
                    } else {
                        containerView.animate().translationY(0).setDuration(150).start();
                    }
                }
                break;
        }
        return swiping;
    }

    @Override
    public void dismiss() {
        // Repeated calls, such as a row tap while a swipe also ends, start only one closing
        // animation.
        if (dismissed) {
            return;
        }
        dismissed = true;
        // Without a sheet or a visible window there is nothing to animate, so the dialog closes at
        // once.
        if (containerView == null || !isShowing()) {
            super.dismiss();
            return;
        }
        containerView.animate().translationY(containerView.getMeasuredHeight()).setDuration(180).withEndAction(new Runnable() {
            @Override
            public void run() {
                try {
                    // Calls Dialog's own dismiss, skipping this override whose flag is already
                    // set.
                    BottomSheet.super.dismiss();
                } catch (Exception ignore) {
                    // the window may already be gone with its activity
                }
            }
        }).start();
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence[] items;
        private int[] icons;
        private DialogInterface.OnClickListener onClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence value) {
            title = value;
            return this;
        }

        public Builder setItems(CharSequence[] items, int[] icons, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.icons = icons;
            onClickListener = listener;
            return this;
        }

        /**
         * A white sheet with the title and one row per item; a tap on a row reports its index
         * to the listener and closes the sheet.
         */
        public BottomSheet create() {
            final BottomSheet sheet = new BottomSheet(context, false);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(0xffffffff);
            layout.setPadding(0, AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8));
            if (title != null) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setTextColor(0xff757575);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                titleView.setGravity(Gravity.CENTER_VERTICAL);
                titleView.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
                layout.addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
            }
            // A null items array gives a sheet with only the title.
            for (int a = 0; items != null && a < items.length; a++) {
                // Copy of the loop index for the click listener, which reports it as the row's
                // position: tapping the second of two rows sends 1.
                final int which = a;
                TextView itemView = new TextView(context);
                itemView.setText(items[a]);
                itemView.setTextColor(0xff212121);
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                itemView.setGravity(Gravity.CENTER_VERTICAL);
                itemView.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
                itemView.setBackgroundDrawable(ActionBar.createItemBackground(0x0f000000));
                // icons may be shorter than items; rows past its end, or with a 0 entry, get no
                // icon.
                if (icons != null && a < icons.length && icons[a] != 0) {
                    itemView.setCompoundDrawablesWithIntrinsicBounds(icons[a], 0, 0, 0);
                    itemView.setCompoundDrawablePadding(AndroidUtilities.dp(24));
                }
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onClickListener != null) {
                            onClickListener.onClick(sheet, which);
                        }
                        // The listener runs before the sheet starts closing.
                        sheet.dismiss();
                    }
                });
                layout.addView(itemView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
            }
            // Set directly so that onCreate finds it when the sheet is shown.
            sheet.containerView = layout;
            return sheet;
        }
    }
}
