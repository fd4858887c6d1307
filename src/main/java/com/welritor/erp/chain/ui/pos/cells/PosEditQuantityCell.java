/*
 * Builds a fixed-height row of four equal, bordered text buttons that report taps to a single
 * listener. Each constructor runs setupViews, which creates the buttons and subscribes to each
 * one's click stream from RxViewAction.clickNoDouble. Every subscription reads the delegate field
 * at tap time, so setDelegate may be called before or after construction, and taps are dropped
 * while no delegate is set. onMeasure pins the height, and onDraw paints a hairline along the
 * bottom edge.
 */
package com.welritor.erp.chain.ui.pos.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;

import rx.functions.Action1;

public class PosEditQuantityCell extends LinearLayout {
    /**
     * Created in setupViews. As an instance field it is always null at that point, so each cell
     * builds its own paint.
     */
    private Paint linePaint;
    /**
     * Read on every tap rather than captured, so replacing it later redirects all four buttons at
     * once.
     */
    private Delegate delegate;

    public PosEditQuantityCell(Context context) {
        super(context);
        setupViews(context);
    }

    public PosEditQuantityCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public PosEditQuantityCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    private void setupViews(Context context) {
        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setStrokeWidth(1);
            linePaint.setColor(0xffd9d9d9);
        }

        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setBackgroundColor(0xffffffff);
        // The 4dp top and 16dp bottom padding come out of the fixed 56dp height set in onMeasure,
        // which leaves the buttons about 36dp tall (56 - 4 - 16).
        this.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(4), AndroidUtilities.dp(16), AndroidUtilities.dp(16));

        TextView addButton = new TextView(context);
        addButton.setText("+ 1");
        addButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addButton.setTextColor(0xff212121);
        addButton.setEllipsize(TextUtils.TruncateAt.END);
        addButton.setGravity(Gravity.CENTER);
        addButton.setSingleLine(true);
        addButton.setBackgroundResource(R.drawable.btn_normal_border);
        // Width 0 with weight 1 splits the row into equal shares among the four buttons. The first
        // three pass a trailing 8 that the last one omits, which spaces them apart.
        addView(addButton, LayoutHelper.createLinear(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f, 0, 0, 8, 0));
        RxViewAction.clickNoDouble(addButton).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // The null check stops a tap before setDelegate, or after it is set to null, from
                // throwing.
                if (delegate != null) {
                    delegate.addClick();
                }
            }
        });

        TextView decButton = new TextView(context);
        decButton.setText("- 1");
        decButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        decButton.setTextColor(0xff212121);
        decButton.setEllipsize(TextUtils.TruncateAt.END);
        decButton.setGravity(Gravity.CENTER);
        decButton.setSingleLine(true);
        decButton.setBackgroundResource(R.drawable.btn_normal_border);
        addView(decButton, LayoutHelper.createLinear(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f, 0, 0, 8, 0));
        RxViewAction.clickNoDouble(decButton).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (delegate != null) {
                    delegate.decClick();
                }
            }
        });

        TextView moreButton = new TextView(context);
        moreButton.setText("更多");
        moreButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        moreButton.setTextColor(0xff212121);
        moreButton.setEllipsize(TextUtils.TruncateAt.END);
        moreButton.setGravity(Gravity.CENTER);
        moreButton.setSingleLine(true);
        moreButton.setBackgroundResource(R.drawable.btn_normal_border);
        addView(moreButton, LayoutHelper.createLinear(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f, 0, 0, 8, 0));
        RxViewAction.clickNoDouble(moreButton).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (delegate != null) {
                    delegate.onMoreClick();
                }
            }
        });

        TextView handInputButton = new TextView(context);
        handInputButton.setText("手动输入");
        handInputButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        handInputButton.setTextColor(0xff212121);
        handInputButton.setEllipsize(TextUtils.TruncateAt.END);
        handInputButton.setGravity(Gravity.CENTER);
        handInputButton.setSingleLine(true);
        handInputButton.setBackgroundResource(R.drawable.btn_normal_border);
        addView(handInputButton, LayoutHelper.createLinear(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        RxViewAction.clickNoDouble(handInputButton).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (delegate != null) {
                    delegate.handInputClick();
                }
            }
        });

        // ViewGroups skip onDraw by default, so without this the bottom divider would never be
        // painted.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn at height - 1 so the 1px stroke lands inside the view's bounds. It spans the full
        // width and ignores the 16dp side padding.
        canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, linePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced with exactly 56dp, so the row has the same height
        // whatever its container asks for. The width spec passes through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(56), MeasureSpec.EXACTLY));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * One callback per button, in left-to-right order: add, decrement, more and manual input.
     */
    public interface Delegate {
        public void addClick();

        public void decClick();

        public void onMoreClick();

        public void handInputClick();
    }
}
