/*
 * Shows a one-line centred title above a grey detail line in a frame, with an optional one-pixel
 * divider drawn along the bottom edge. setContent fills both texts and turns the divider on or
 * off. setMultilineDetail switches the detail between one wrapped-off line and free wrapping.
 * onMeasure reads both flags to pick a fixed or content-driven height.
 */
package com.welritor.erp.library.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.FrameLayoutFixed;
import com.welritor.android.ui.Components.LayoutHelper;

public class TitleDetailCell extends FrameLayoutFixed {

    /**
     * Static, so one paint is shared by every instance; the first constructor creates it and later
     * ones reuse it.
     */
    private static Paint linePaint;
    private TextView titleView;
    private TextView detailView;
    private boolean showDivider;
    private boolean multilineDetail;

    public TitleDetailCell(Context context) {
        super(context);
        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setColor(0xffd9d9d9);
            linePaint.setStrokeWidth(1);
        }
        titleView = new TextView(context);
        titleView.setTextColor(0xff212121);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setLines(1);
        titleView.setMaxLines(1);
        titleView.setSingleLine(true);
        titleView.setGravity(Gravity.CENTER);

        addView(titleView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 17, 10, 17, 0));

        detailView = new TextView(context);
        detailView.setTextColor(0xff8a8a8a);
        detailView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        detailView.setGravity(Gravity.LEFT);
        detailView.setLines(1);
        detailView.setMaxLines(1);
        detailView.setSingleLine(true);
        detailView.setPadding(0, 0, 0, 0);
        detailView.setGravity(Gravity.CENTER);
        addView(detailView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 17, 35, 17, 0));
    }

    public void setContent(CharSequence title, CharSequence content, boolean divider) {
        titleView.setText(title);
        detailView.setText(content);
        showDivider = divider;
        // Drawing is enabled only when a divider is wanted, because onDraw has nothing else to
        // paint.
        setWillNotDraw(!divider);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showDivider) {
            // Uses the last pixel row, height minus one, which is the extra pixel onMeasure adds
            // when the divider is on.
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, linePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In single-line mode the height is forced to exactly dp(64) pixels, plus 1 when the
        // divider shows, whatever size the parent offers.
        if (!multilineDetail) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(64) + (showDivider ? 1 : 0), MeasureSpec.EXACTLY));
        } else {
            // An unspecified height lets the frame grow to fit a wrapped detail text.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    public void setMultilineDetail(boolean value) {
        multilineDetail = value;
        if (multilineDetail) {
            detailView.setLines(0);
            detailView.setMaxLines(0);
            detailView.setSingleLine(false);
            // Bottom padding keeps a wrapped detail clear of the cell's bottom edge and divider,
            // since the height now follows the content.
            detailView.setPadding(0, 0, 0, AndroidUtilities.dp(12));
        } else {
            detailView.setLines(1);
            detailView.setMaxLines(1);
            detailView.setSingleLine(true);
            detailView.setPadding(0, 0, 0, 0);
        }
    }
}
