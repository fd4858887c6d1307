/*
 * A single-row cell with a one-line, ellipsized label on the left and a small TextButton on the
 * right. A tap on the button is passed to the registered Delegate. Callers fill the cell through
 * setTextAndValue, which also decides whether a one-pixel bottom divider is drawn. onMeasure then
 * forces the height to 40 or 48 dp, plus one pixel when the divider is on, so the line gets a
 * pixel row of its own.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.library.ui.components.TextButton;

import rx.functions.Action1;

public class TextButtonCell extends FrameLayout {

    private Delegate delegate;

    private TextView textView;
    private TextButton actionView;
    /**
     * Static, so every instance shares it; the first cell constructed creates it, and all cells
     * draw their divider with the same color and 1-pixel stroke.
     */
    private static Paint paint;
    private boolean needDivider;
    /**
     * Read only in onMeasure, so a change made through setSmall shows at the next layout pass.
     */
    private boolean isSmall = false;

    public TextButtonCell(Context context) {
        super(context);
        init(context);
    }

    public TextButtonCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextButtonCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }

        textView = new TextView(context);
        textView.setTextColor(0xff212121);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setLines(1);
        textView.setMaxLines(1);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL | Gravity.LEFT, 17, 0, 17, 0));

        actionView = new TextButton(context);
        actionView.setSmall(true);
        addView(actionView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL | Gravity.RIGHT, 17, 0, 17, 0));
        // The delegate is read at click time, not when the subscription is made, so setDelegate
        // may be called at any point after construction; with no delegate set, the click does
        // nothing.
        RxViewAction.clickNoDouble(actionView).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (delegate != null) {
                    delegate.onPressed();
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn in the bottom pixel row between the left and right paddings; onMeasure added that
        // extra pixel to the height while the divider is on.
        if (needDivider) {
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: with isSmall false and a divider, the exact height is dp(48) + 1 pixels,
        // whatever height the parent asked for.
        int height = AndroidUtilities.dp(isSmall ? 40 : 48);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + (needDivider ? 1 : 0), MeasureSpec
                .EXACTLY));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void setSmall(boolean small) {
        isSmall = small;
    }

    /**
     * Drawing is switched on only when a divider is wanted, because a FrameLayout skips onDraw
     * otherwise. Layout is requested because the divider flag changes the measured height.
     */
    public void setTextAndValue(CharSequence text, CharSequence value, boolean divider) {
        textView.setText(text);
        actionView.setText(value);
        needDivider = divider;
        setWillNotDraw(!divider);
        requestLayout();
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTextSize(int sizeDip) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeDip);
    }

    public void setValueColor(int color1, int color2) {
        actionView.setAction(color1, color2);
    }

    public interface Delegate {
        void onPressed();
    }

}
