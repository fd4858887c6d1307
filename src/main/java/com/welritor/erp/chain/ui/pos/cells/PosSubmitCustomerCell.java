/*
 * Presents a customer code and a member card line on the left, a tappable "add note" button on the
 * right and an optional bottom divider. Taps on the note area go through
 * RxViewAction.clickNoDouble to the Delegate's addRemarkClick. The delegate is read at tap time,
 * so setDelegate can be called later. setTextAndValue fills both labelled lines and sets the
 * divider flag that onDraw checks, while setNoteImage shows or removes the note button.
 */
package com.welritor.erp.chain.ui.pos.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;

import rx.functions.Action1;

public class PosSubmitCustomerCell extends FrameLayout {
    /**
     * Static: built once by the first cell created and then shared by all cells.
     */
    private static Paint linePaint;

    private TextView customerCodeView;
    private TextView memberInfoView;

    private LinearLayout noteLayout;
    private ImageView noteIconView;

    /**
     * Read by onDraw. Through setWillNotDraw it also decides whether onDraw runs at all.
     */
    private boolean showDivider;
    private Delegate delegate;

    public PosSubmitCustomerCell(Context context) {
        super(context);
        setupViews(context);
    }

    public PosSubmitCustomerCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public PosSubmitCustomerCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    private void setupViews(Context context) {
        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setColor(0xffd9d9d9);
            linePaint.setStrokeWidth(1);
        }

        customerCodeView = new TextView(context);
        customerCodeView.setTextColor(0xff212121);
        customerCodeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        customerCodeView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        customerCodeView.setLines(1);
        customerCodeView.setMaxLines(1);
        customerCodeView.setSingleLine(true);
        customerCodeView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(customerCodeView, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 16, 8, 56, 0));

        memberInfoView = new TextView(context);
        memberInfoView.setTextColor(0xff212121);
        memberInfoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        memberInfoView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        memberInfoView.setGravity(Gravity.LEFT);
        memberInfoView.setLines(1);
        memberInfoView.setMaxLines(1);
        memberInfoView.setSingleLine(false);
        // The 40dp top margin puts this line below the customer code, which sits 8dp from the top.
        // The 80dp right margin clears the 56dp note button and its 16dp margin, with 8dp to
        // spare.
        addView(memberInfoView, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 16, 40, 80, 8));

        noteLayout = new LinearLayout(context);
        noteLayout.setOrientation(LinearLayout.VERTICAL);
        noteLayout.setBackgroundResource(R.drawable.list_selector);
        // Marked clickable so the layout receives the touches that feed its click stream.
        noteLayout.setClickable(true);
        RxViewAction.clickNoDouble(noteLayout).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // A tap with no delegate set is ignored instead of throwing.
                if (delegate != null) {
                    delegate.addRemarkClick();
                }
            }
        });
        // A 56x56dp square pinned to the top-right corner, 8dp down and 16dp in from the edge.
        addView(noteLayout, LayoutHelper.createFrame(56, 56, Gravity.RIGHT | Gravity.TOP, 0, 8, 16, 0));

        noteIconView = new ImageView(context);
        noteIconView.setScaleType(ImageView.ScaleType.CENTER);
        noteIconView.setColorFilter(0x80000000);
        noteLayout.addView(noteIconView, LayoutHelper.createLinear(32, 32, Gravity.CENTER_HORIZONTAL | Gravity.TOP));

        TextView noteLabel = new TextView(context);
        noteLabel.setText("添加备注");
        noteLabel.setTextColor(0x80000000);
        noteLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        noteLabel.setEllipsize(TextUtils.TruncateAt.END);
        noteLabel.setMaxLines(1);
        noteLabel.setSingleLine(true);
        noteLayout.addView(noteLabel, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showDivider) {
            // Inset 16dp on each side and drawn at height - 1 so the pixel line stays inside the
            // view.
            canvas.drawLine(AndroidUtilities.dp(16), getHeight() - 1, getWidth() - AndroidUtilities.dp(16), getHeight() - 1, linePaint);
        }
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void setNoteImage(boolean visibility) {
        // GONE, unlike INVISIBLE, means the hidden button takes no space and receives no taps.
        noteLayout.setVisibility(visibility ? VISIBLE : GONE);
    }

    public void setTextAndValue(CharSequence customerCode, CharSequence memberInfo, boolean divider) {
        // Both values are shown after fixed labels. %s goes through toString, so any styling spans
        // on the CharSequence are lost, and a null argument renders as "null".
        customerCodeView.setText(String.format("客户代码: %s", customerCode));
        memberInfoView.setText(String.format("会员卡信息: %s", memberInfo));
        showDivider = divider;
        // Drawing is switched off when there is no divider, because onDraw would paint nothing
        // then.
        setWillNotDraw(!divider);
    }

    /**
     * Implemented by the owner to react to the note button and attached through setDelegate.
     */
    public interface Delegate {
        void addRemarkClick();
    }
}
