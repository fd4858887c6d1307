/*
 * Shows a one-line title, an optional description and a pair of sign-in and sign-out buttons, with
 * an optional divider below. Button clicks go through RxViewAction.clickNoDouble to the Delegate
 * set by setDelegate, and setTextAndValue fills the texts and sets the divider.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.library.ui.components.TextButton;

import rx.functions.Action1;

public class SignLatelyCell extends LinearLayout {

    /**
     * Shared by all instances: the first init creates it as a light gray paint with a 1px stroke.
     */
    private static Paint paint;
    private TextView textView;
    private TextButton signInBtn;
    private TextButton signOutBtn;
    private TextView descView;
    private boolean needDivider;
    /**
     * The click handlers read this field at click time, so it can be set or replaced after init,
     * and while it is null presses do nothing.
     */
    private Delegate delegate;

    public SignLatelyCell(Context context) {
        super(context);
        init(context);
    }

    public SignLatelyCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SignLatelyCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }

        setOrientation(VERTICAL);

        textView = new TextView(context);
        textView.setTextColor(0x80000000);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setLines(1);
        textView.setMaxLines(1);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER);
        addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 17, 10, 17, 0));

        descView = new TextView(context);
        descView.setTextColor(0x60000000);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // The description shows up to two lines and is ellipsized at the end.
        descView.setMaxLines(2);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        descView.setGravity(Gravity.CENTER);
        addView(descView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 17, 0, 17, 0));

        LinearLayout btnLayout = new LinearLayout(context);
        btnLayout.setOrientation(HORIZONTAL);
        // The buttons sit in their own row, whose 16dp bottom margin closes the cell.
        addView(btnLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 17, 8, 17, 16));

        signInBtn = new TextButton(context);
        signInBtn.setSmall(true);
        signInBtn.setAction(R.drawable.btn_yellow, 0xfff9a825);
        signInBtn.setText("签到");
        // Width 0 with weight 1 on both buttons splits the row into two equal halves.
        btnLayout.addView(signInBtn, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f, 8, 0, 8, 0));
        // Each click is forwarded only if a delegate exists at that moment.
        RxViewAction.clickNoDouble(signInBtn).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (delegate != null) {
                    delegate.onSignInPressed();
                }
            }
        });

        signOutBtn = new TextButton(context);
        signOutBtn.setSmall(true);
        signOutBtn.setAction(R.drawable.btn_yellow, 0xfff9a825);
        signOutBtn.setText("签退");
        btnLayout.addView(signOutBtn, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f, 8, 0, 8, 0));
        RxViewAction.clickNoDouble(signOutBtn).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (delegate != null) {
                    delegate.onSignOutPressed();
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // The line is drawn on the last pixel row, inset by the left and right padding.
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, paint);
        }
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void setTextAndValue(CharSequence text, CharSequence desc, boolean divider) {
        textView.setText(text);
        // A null or empty desc sets the view to GONE so it takes no height; any other value shows
        // it.
        descView.setVisibility(TextUtils.isEmpty(desc) ? GONE : VISIBLE);
        descView.setText(desc);

        needDivider = divider;
        // onDraw runs only when drawing is enabled, because ViewGroups skip it by default.
        setWillNotDraw(!divider);
        // Requests a new layout because the cell's height follows the title, the description and
        // whether the description is shown.
        requestLayout();
    }

    /**
     * Callbacks for the two buttons, each called once per forwarded click.
     */
    public interface Delegate {

        void onSignInPressed();

        void onSignOutPressed();
    }
}
