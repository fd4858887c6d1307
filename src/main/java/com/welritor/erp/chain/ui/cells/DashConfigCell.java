/*
 * A 48dp-high configuration row with a visibility toggle icon, a name that takes the free width,
 * and up and down arrow buttons. Each button passes its clicks through RxViewAction.clickNoDouble
 * to one Delegate. The owner handles hide, move-up and move-down, and the cell keeps no order or
 * visibility state of its own. setValue changes only what is shown: the eye icon and its tint, the
 * name and the bottom divider.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;

import rx.functions.Action1;

public class DashConfigCell extends LinearLayout {

    private Paint paint;
    private ImageView hideView;
    private TextView nameView;
    private ImageView upImageView;
    private ImageView downImageView;

    /**
     * Receives the three button clicks; while null, clicks are dropped.
     */
    private Delegate delegate;
    private boolean needDivider;

    public DashConfigCell(Context context) {
        super(context);
        initView(context);
    }

    public DashConfigCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DashConfigCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setStrokeWidth(1);
            paint.setColor(0xffd6d6d6);
        }
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        hideView = new ImageView(context);
        hideView.setScaleType(ImageView.ScaleType.CENTER);
        hideView.setBackgroundResource(R.drawable.list_selector);
        // A 48 by 48 dp touch target whose icon is set only by setValue, so until then it shows
        // just its selector background.
        addView(hideView, LayoutHelper.createLinear(48, 48, 16, 0, 8, 0));
        RxViewAction.clickNoDouble(hideView).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // The delegate is read at click time, so setDelegate may be called or repeated any
                // time after construction.
                if (delegate != null) {
                    delegate.hiddenClick();
                }
            }
        });
        nameView = new TextView(context);
        nameView.setTextColor(0xff212121);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameView.setSingleLine();
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setGravity(Gravity.CENTER_VERTICAL);
        // Weight 1.0 gives the name all width left by the three fixed 48dp buttons, and the
        // ellipsized single line keeps a long name from pushing the arrows off the row.
        addView(nameView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 1.0f, 8, 0, 8, 0));
        upImageView = new ImageView(context);
        upImageView.setScaleType(ImageView.ScaleType.CENTER);
        upImageView.setBackgroundResource(R.drawable.list_selector);
        upImageView.setImageResource(R.drawable.ic_arrow_upward_black_24dp);
        upImageView.setColorFilter(0xff212121);
        addView(upImageView, LayoutHelper.createLinear(48, 48, 8, 0, 0, 0));
        RxViewAction.clickNoDouble(upImageView).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (delegate != null) {
                    delegate.upClick();
                }
            }
        });
        downImageView = new ImageView(context);
        downImageView.setScaleType(ImageView.ScaleType.CENTER);
        downImageView.setBackgroundResource(R.drawable.list_selector);
        downImageView.setImageResource(R.drawable.ic_arrow_downward_black_24dp);
        downImageView.setColorFilter(0xff212121);
        addView(downImageView, LayoutHelper.createLinear(48, 48, 0, 0, 16, 0));
        RxViewAction.clickNoDouble(downImageView).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (delegate != null) {
                    delegate.downClick();
                }
            }
        });
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            canvas.drawLine(AndroidUtilities.dp(16), getHeight() - 1, getWidth() - AndroidUtilities.dp(16), getHeight() - 1, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced by an exact 48dp, so the divider is drawn on the
        // last pixel row inside that height rather than adding one.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), MeasureSpec.EXACTLY));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void setValue(CharSequence name, boolean hide, boolean divider) {
        // A hidden item shows the crossed-out eye in lighter grey, and a visible one shows the
        // open eye in the same near-black as the name.
        hideView.setImageResource(hide ? R.drawable.ic_visibility_off_grey600_24dp : R.drawable.ic_visibility_grey600_24dp);
        hideView.setColorFilter(hide ? 0xff757575 : 0xff212121);
        nameView.setText(name);
        needDivider = divider;
        // onDraw runs only when willNotDraw is false, so this must stay in step with needDivider
        // for the line to appear.
        setWillNotDraw(!divider);
    }

    /**
     * The callbacks carry no arguments, so the owner must track which item each cell shows.
     */
    public interface Delegate {
        void hiddenClick();

        void upClick();

        void downClick();
    }

}
