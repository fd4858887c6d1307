/*
 * Builds an update dialog's body in code: a one-line title, a divider, scrollable content text, a
 * second divider, and a row of two buttons split by a vertical divider. Callers fill it through
 * setTitle, setContent and setButtons. Taps on either button go through RxViewAction.clickNoDouble
 * and are forwarded to the ActionListener that setButtons last stored. Taps that arrive while no
 * listener is set do nothing.
 */
package com.welritor.sdk.track.ui.cell;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.library.R;

import rx.functions.Action1;

public class UpdateDialogCell extends LinearLayout {

    private TextView titleView;
    private TextView confirmView;
    private TextView cancelView;
    private TextView contentView;

    /**
     * Set only by setButtons and read at each click, so replacing it changes who gets later
     * clicks; null turns both buttons into no-ops.
     */
    private ActionListener listener;

    public UpdateDialogCell(Context context) {
        this(context, null);
    }

    public UpdateDialogCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UpdateDialogCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // LinearLayout sets the will-not-draw flag by default; clearing it lets this view's own
        // draw pass run.
        setWillNotDraw(false);
        setOrientation(LinearLayout.VERTICAL);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(0xFF212121);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(titleView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 16, 12, 16, 12));

        View containerLine = new View(context);
        containerLine.setBackgroundColor(0xffd9d9d9);
        // This addView overload takes raw width and height, so the divider is a full-width line
        // exactly 1 pixel tall, not 1 dp.
        addView(containerLine, ViewGroup.LayoutParams.MATCH_PARENT, 1);

        ScrollView scrollView = new ScrollView(context);
        // The content text sits inside a ScrollView, so text longer than the space it gets scrolls
        // inside the view.
        addView(scrollView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        contentView.setTextColor(0xFF212121);
        contentView.setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(8f), AndroidUtilities.dp(8f), AndroidUtilities.dp(8f));
        // ScrollView is a FrameLayout, which is why its child takes frame layout params rather
        // than linear ones.
        scrollView.addView(contentView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        containerLine = new View(context);
        containerLine.setBackgroundColor(0xffd9d9d9);
        // The second divider separates the content from the button row; the local variable is
        // reused for each new divider view.
        addView(containerLine, ViewGroup.LayoutParams.MATCH_PARENT, 1);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(linearLayout, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        confirmView = new TextView(context);
        confirmView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        confirmView.setTextColor(0xFF212121);
        confirmView.setMaxLines(1);
        confirmView.setEllipsize(TextUtils.TruncateAt.END);
        confirmView.setGravity(Gravity.CENTER);
        confirmView.setBackgroundResource(R.drawable.list_selector);
        confirmView.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(12), AndroidUtilities.dp(16), AndroidUtilities.dp(12));
        // Confirm and cancel are built with identical styling and identical layout params, so the
        // two are laid out alike within the row.
        linearLayout.addView(confirmView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

        containerLine = new View(context);
        containerLine.setBackgroundColor(0xffd9d9d9);
        // Width 1 and height MATCH_PARENT give a 1-pixel vertical line, as tall as the row,
        // between the two buttons.
        linearLayout.addView(containerLine, 1, ViewGroup.LayoutParams.MATCH_PARENT);

        cancelView = new TextView(context);
        cancelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        cancelView.setTextColor(0xFF212121);
        cancelView.setMaxLines(1);
        cancelView.setEllipsize(TextUtils.TruncateAt.END);
        cancelView.setGravity(Gravity.CENTER);
        cancelView.setBackgroundResource(R.drawable.list_selector);
        cancelView.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(12), AndroidUtilities.dp(16), AndroidUtilities.dp(12));
        linearLayout.addView(cancelView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

        // The listener is looked up when each click arrives, not at subscription time, so
        // setButtons may be called after these subscriptions are made.
        RxViewAction.clickNoDouble(confirmView).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });

        // Same pattern as confirm, routed to onCancel.
        RxViewAction.clickNoDouble(cancelView).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

    }

    /**
     * Returns this so setTitle and setContent can be chained; setButtons returns void, so it must
     * come last in a chain.
     */
    public UpdateDialogCell setTitle(CharSequence title) {
        titleView.setText(title);
        return this;
    }

    /**
     * Sets both labels and replaces any earlier listener in one call; passing a null listener
     * keeps the labels but disables both callbacks.
     */
    public void setButtons(CharSequence confirmButton, CharSequence cancelButton, ActionListener listener) {
        confirmView.setText(confirmButton);
        cancelView.setText(cancelButton);
        this.listener = listener;
    }

    public UpdateDialogCell setContent(CharSequence text) {
        contentView.setText(text);
        return this;
    }

    /**
     * The cell only forwards the taps; closing or otherwise acting on a dialog is left to the
     * implementer.
     */
    public interface ActionListener {
        void onConfirm();

        void onCancel();
    }
}
