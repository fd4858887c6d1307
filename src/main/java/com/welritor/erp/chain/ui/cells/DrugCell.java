/*
 * Lays out a fixed-height list row: a coloured round mark painted by an AvatarDrawable, then a
 * title and a subtitle stacked in a vertically centred column. setValue sets the mark text and
 * colour, the texts and the divider flag. That flag then decides both the measured height and
 * whether onDraw runs.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Image.AvatarDrawable;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.ThemeColors;

/**
 * 64dp row for a drug or disease: a round mark with one character ("药", "病"), the title and a
 * one-line subtitle. Featured rows get an orange mark.
 */
public class DrugCell extends FrameLayout {

    /**
     * Shared by all rows and created once, by the first constructor call.
     */
    private static Paint paint;

    private final AvatarDrawable markDrawable = new AvatarDrawable();
    private final TextView titleView;
    private final TextView subTitleView;
    private boolean needDivider;

    public DrugCell(Context context) {
        super(context);
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }
        setBackgroundResource(R.drawable.list_selector);

        View markView = new View(context);
        // A plain View is enough because the mark drawable paints itself as the background, so
        // changing its info or colour needs no other view.
        markView.setBackgroundDrawable(markDrawable);
        addView(markView, LayoutHelper.createFrame(40, 40, Gravity.LEFT | Gravity.CENTER_VERTICAL, 16, 0, 0, 0));

        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        // Text starts at 72dp, 16dp past the 40dp mark placed at 16dp. The divider starts at the
        // same 72dp, so it lines up with the text.
        addView(textLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 72, 0, 16, 0));

        titleView = new TextView(context);
        titleView.setTextColor(0xde000000);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        textLayout.addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        subTitleView = new TextView(context);
        subTitleView.setTextColor(0x8a000000);
        subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        subTitleView.setSingleLine(true);
        subTitleView.setEllipsize(TextUtils.TruncateAt.END);
        textLayout.addView(subTitleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 2, 0, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // Drawn on the last pixel row, from the text column's left edge to the right edge of
            // the row.
            canvas.drawLine(AndroidUtilities.dp(72), getHeight() - 1, getWidth(), getHeight() - 1, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A divider adds 1px to the 64dp height, so the line does not overlap the content.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(64) + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    public void setValue(String mark, String title, String subTitle, boolean divider) {
        // Plain rows take the theme's primary colour for the mark.
        setValue(mark, title, subTitle, false, divider);
    }

    public void setValue(String mark, String title, String subTitle, boolean featured, boolean divider) {
        markDrawable.setInfo(mark);
        markDrawable.setColor(featured ? 0xffff9800 : ThemeColors.primaryColor);
        titleView.setText(title);
        subTitleView.setText(subTitle);
        // An empty subtitle is removed from the layout, so the wrap-content column shrinks to the
        // title alone and stays centred.
        subTitleView.setVisibility(TextUtils.isEmpty(subTitle) ? GONE : VISIBLE);
        needDivider = divider;
        // onDraw runs only when a divider is wanted; requestLayout picks up the height change.
        setWillNotDraw(!divider);
        requestLayout();
    }
}
