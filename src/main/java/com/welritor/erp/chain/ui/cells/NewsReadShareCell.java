/*
 * Builds a fixed-height horizontal bar with three parts: a fixed label on the left, then two
 * equally wide tappable areas, each showing a text and a drop-down arrow. Taps are forwarded to
 * the Deglate passed to setDeglate. The first area calls setReadType and the second calls
 * setShareType, and with no Deglate set a tap does nothing. setValue supplies the two texts and
 * whether a bottom divider is drawn, which decides whether onDraw runs at all.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.ThemeColors;

import rx.functions.Action1;

public class NewsReadShareCell extends LinearLayout {

    private TextView readText;
    private TextView shareView;

    /**
     * Read at tap time, not at construction, so it can be set or replaced before or after the cell
     * is shown.
     */
    private Deglate deglate;

    /**
     * An instance field, unlike the static Paint in the neighbouring cells, so the null check in
     * initView finds it null and creates one for each cell.
     */
    private Paint paint;

    private boolean needDivider;

    public NewsReadShareCell(Context context) {
        super(context);
        initView(context);
    }

    public NewsReadShareCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NewsReadShareCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            // A stroke width of 0 draws a hairline, which is one pixel wide at any screen density.
            paint.setStrokeWidth(0);
        }

        setOrientation(HORIZONTAL);

        TextView filterView = new TextView(context);
        // Fixed label text. The view is kept only in this local variable, so it cannot be changed
        // after construction.
        filterView.setText("筛选");
        filterView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        filterView.setTextColor(0xff212121);
        filterView.setSingleLine();
        filterView.setMaxLines(1);
        filterView.setEllipsize(TextUtils.TruncateAt.END);
        filterView.setGravity(Gravity.CENTER_VERTICAL);
        addView(filterView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER_VERTICAL, 16, 0, 16, 0));

        FrameLayout readView = new FrameLayout(context);
        // Width 0 with weight 1.0 on this area and on the share area splits the width left after
        // the label into two equal halves.
        addView(readView, LayoutHelper.createLinear(0, LayoutHelper.MATCH_PARENT, 1.0f, Gravity.CENTER_VERTICAL));
        readView.setBackgroundResource(R.drawable.list_selector);
        // Taps arrive through the stream from RxViewAction.clickNoDouble. The subscription is not
        // stored and lives as long as the view's stream does.
        RxViewAction.clickNoDouble(readView).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (deglate != null) {
                    deglate.setReadType();
                }
            }
        });

        readText = new TextView(context);
        readText.setTextColor(ThemeColors.backgroundColor);
        readText.setMaxLines(1);
        readText.setSingleLine(true);
        readText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        readText.setEllipsize(TextUtils.TruncateAt.END);
        readText.setGravity(Gravity.CENTER);
        // The 40dp right margin leaves room for the 32dp arrow at the right edge and its 8dp left
        // margin.
        readView.addView(readText, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 16, 0, 40, 0));

        ImageView readImage = new ImageView(context);
        readImage.setImageResource(R.drawable.ic_arrow_drop_down_grey600_24dp);
        readImage.setScaleType(ImageView.ScaleType.CENTER);
        readView.addView(readImage, LayoutHelper.createFrame(32, 32, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 8, 0, 0, 0));

        // This local FrameLayout shadows the shareView field. From here on, this.shareView is the
        // TextView field and plain shareView is this container.
        FrameLayout shareView = new FrameLayout(context);
        addView(shareView, LayoutHelper.createLinear(0, LayoutHelper.MATCH_PARENT, 1.0f, Gravity.CENTER_VERTICAL));
        shareView.setBackgroundResource(R.drawable.list_selector);
        RxViewAction.clickNoDouble(shareView).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (deglate != null) {
                    deglate.setShareType();
                }
            }
        });

        this.shareView = new TextView(context);
        this.shareView.setTextColor(ThemeColors.backgroundColor);
        this.shareView.setMaxLines(1);
        this.shareView.setSingleLine(true);
        this.shareView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        this.shareView.setEllipsize(TextUtils.TruncateAt.END);
        this.shareView.setGravity(Gravity.CENTER);
        shareView.addView(this.shareView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 16, 0, 40, 0));

        ImageView shareImage = new ImageView(context);
        shareImage.setImageResource(R.drawable.ic_arrow_drop_down_grey600_24dp);
        shareImage.setScaleType(ImageView.ScaleType.CENTER);
        shareView.addView(shareImage, LayoutHelper.createFrame(32, 32, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 8, 0, 0, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // No extra pixel is added for the divider here, so the line covers the last row of the
            // fixed 40dp height.
            canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming height spec is replaced, so the bar is exactly dp(40) tall whatever its
        // parent asks.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(40), MeasureSpec.EXACTLY));
    }

    public interface Deglate {

        void setReadType();

        void setShareType();
    }

    public void setDeglate(Deglate deglate) {
        this.deglate = deglate;
    }

    public void setValue(String readTypeText, String shareTypeText, boolean drawDivider) {
        readText.setText(readTypeText);
        // Writes to the TextView field, not to the share container that initView built under the
        // same name.
        shareView.setText(shareTypeText);

        needDivider = drawDivider;
        // Without a divider onDraw has nothing to paint, so drawing is turned off.
        setWillNotDraw(!drawDivider);
    }
}
