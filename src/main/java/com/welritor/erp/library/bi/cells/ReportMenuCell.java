/*
 * Lays out a title, a subtitle, a tag and an arrow in a fixed 64dp-tall frame. setValue fills the
 * texts and shows either the arrow or the tag. It also turns drawing on only when a divider is
 * wanted, so onDraw runs only in that case.
 */
package com.welritor.erp.library.bi.cells;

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
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.library.R;

/**
 * Group row of the BI menu: the report name with a caption under it; on the right an arrow when
 * the group expands, else a tag. Optionally a divider at the bottom.
 */
public class ReportMenuCell extends FrameLayout {

    /**
     * Static, so one Paint is created lazily by the first cell and shared by all later cells.
     */
    private static Paint dividerPaint;
    private final TextView titleView;
    private final TextView subtitleView;
    private final TextView tagView;
    private final ImageView arrowView;
    private boolean needDivider;

    public ReportMenuCell(Context context) {
        super(context);
        if (dividerPaint == null) {
            dividerPaint = new Paint();
            dividerPaint.setColor(0xffd9d9d9);
            dividerPaint.setStrokeWidth(1);
        }
        titleView = createText(context, 16, 0xff212121);
        // The 88dp right margin keeps the title and subtitle clear of the tag or arrow on the
        // right. Longer text is ellipsized.
        addView(titleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 16, 10, 88, 0));
        subtitleView = createText(context, 13, 0xff8a8a8a);
        // The 35dp top margin places the subtitle under the 16dp title, which starts at 10dp.
        addView(subtitleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 16, 35, 88, 0));
        tagView = createText(context, 12, 0x60000000);
        addView(tagView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 16, 0));
        arrowView = new ImageView(context);
        arrowView.setImageResource(R.drawable.ic_chevron_right_grey600_24dp);
        // The tag and the arrow share the same right-centre spot. setValue always shows exactly
        // one of them.
        addView(arrowView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 16, 0));
    }

    private static TextView createText(Context context, int sizeDp, int color) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
        textView.setTextColor(color);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The requested height is ignored, so every cell is exactly 64dp tall.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(64), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // Drawn at height - 1 so the 1px line falls inside the cell's bounds. It is inset by
            // the padding.
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, dividerPaint);
        }
    }

    public void setValue(String title, String subtitle, String tag, boolean expanded, boolean expandable, boolean divider) {
        titleView.setText(title);
        subtitleView.setText(subtitle);
        tagView.setText(tag);
        // An expandable row shows the arrow and hides the tag; a row that is not expandable shows
        // the tag.
        tagView.setVisibility(expandable ? View.GONE : View.VISIBLE);
        arrowView.setVisibility(expandable ? View.VISIBLE : View.GONE);
        // A rotation of 90 degrees turns the right-pointing chevron downward while the group is
        // expanded.
        arrowView.setRotation(expanded ? 90 : 0);
        needDivider = divider;
        // FrameLayout skips onDraw by default. Drawing is enabled only when a divider is needed,
        // otherwise onDraw is not called.
        setWillNotDraw(!divider);
    }
}
