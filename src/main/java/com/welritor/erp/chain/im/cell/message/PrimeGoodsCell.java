/*
 * Displays a list row of fixed 72dp height with a remote image on the left, a one-line title and a
 * two-line subtitle beside it, and a grey 1px divider along the bottom edge. If the constructor
 * receives canClear, a close button sits in the top-right corner, and taps on it are forwarded to
 * the Delegate. Callers create the cell, optionally call setDelegate, and fill it with setValue.
 * onMeasure pins the height, and onDraw paints the divider after the children's own content.
 */
package com.welritor.erp.chain.im.cell.message;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.images.ui.CloudImageView;

import rx.functions.Action1;

public class PrimeGoodsCell extends FrameLayout {
    private ImageView clearView;
    private Paint dividePaint;
    private CloudImageView iconView;
    private TextView titleTextView;
    private TextView subTitleTextView;
    /**
     * May stay null; the clear-button handler checks it before calling, so a tap before
     * setDelegate does nothing.
     */
    private Delegate delegate;

    public PrimeGoodsCell(Context context, boolean canClear) {
        super(context);
        init(context, canClear);
    }

    private void init(Context context, boolean canClear) {
        if (dividePaint == null) {
            dividePaint = new Paint();
            dividePaint.setColor(0xffd9d9d9);
            dividePaint.setStrokeWidth(1);
        }

        iconView = CloudImageView.create(context);
        // The 80dp left margin of both text views is this icon's 10dp left margin plus its 64dp
        // width plus a 6dp gap.
        addView(iconView, LayoutHelper.createFrame(64, 64, Gravity.LEFT | Gravity.CENTER_VERTICAL, 10, 8, 0, 8));

        titleTextView = new TextView(context);
        titleTextView.setTextColor(0xff212121);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleTextView.setLines(1);
        titleTextView.setMaxLines(1);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setGravity(Gravity.CENTER_VERTICAL);
        // With canClear the right margin grows from 16dp to 80dp, leaving room for the 36dp close
        // button pinned to the right edge.
        addView(titleTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 80, 8, canClear ? 80 : 16, 0));

        subTitleTextView = new TextView(context);
        subTitleTextView.setTextColor(0xff757575);
        subTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        subTitleTextView.setLines(2);
        subTitleTextView.setMaxLines(2);
        subTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
        // The 40dp top margin puts the subtitle under the single-line title. Both text views share
        // the same side margins, so the two text columns line up.
        addView(subTitleTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 80, 40, canClear ? 80 : 16, 0));

        if (canClear) {
            clearView = new ImageView(context);
            clearView.setScaleType(ImageView.ScaleType.CENTER);
            clearView.setImageResource(R.drawable.ic_close_grey600_24dp);
            addView(clearView, LayoutHelper.createFrame(36, 36, Gravity.RIGHT | Gravity.TOP));

            // clearView and this subscription exist only when canClear is true, so onClear can
            // fire only for such cells.
            RxViewAction.clickNoDouble(clearView).subscribe(new Action1() {
                @Override
                public void call(Object o) {
                    if (delegate != null) {
                        delegate.onClear();
                    }
                }
            });
        }

        // A FrameLayout skips onDraw by default. Without this call the divider in onDraw would
        // never be painted.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The line is drawn at y = height - 1 so the 1px stroke stays inside the view's bounds.
        // For example, a 144px-tall cell gets its line at y = 143.
        canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, dividePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is discarded and replaced with exactly dp(72), whatever the
        // children ask for. The width spec is passed through unchanged.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(72), View.MeasureSpec.EXACTLY));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void setValue(String iconPath, CharSequence title, CharSequence value) {
        iconView.setImagePath(iconPath);
        titleTextView.setText(title);
        subTitleTextView.setText(value);
    }

    /**
     * Receives the close-button tap. It is only called on cells built with canClear.
     */
    public interface Delegate {
        void onClear();
    }
}
