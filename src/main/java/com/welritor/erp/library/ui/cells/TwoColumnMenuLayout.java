/*
 * Lays out menu tiles in a two-column grid. setItems builds one ImageTextCell per item and wires
 * its click to the listener. onMeasure sizes every tile to half the width and a fixed row height,
 * and onLayout places the tiles left, right, left, right down the rows. A bottom divider is drawn
 * only after setNeedDivider(true) enables drawing.
 */
package com.welritor.erp.library.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.library.R;

import java.util.List;

public class TwoColumnMenuLayout extends LinearLayout {

    /**
     * The same as the tile's own fixed height, so measured tiles exactly fill each row.
     */
    private static final int cellHeight = ImageTextCell.cellHeight;
    private static Paint linePaint;
    private OnMenuCellClickListener listener;
    private boolean needDivider;

    public TwoColumnMenuLayout(Context context) {
        super(context);
        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setColor(0xffd9d9d9);
            linePaint.setStrokeWidth(1);
        }
    }

    public void setItems(List<MenuItem2> items) {
        // Old tiles are dropped on every call; a null list leaves the grid empty.
        removeAllViews();
        if (items != null) {
            for (MenuItem2 item : items) {
                ImageTextCell cell = new ImageTextCell(getContext());
                addView(cell, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, cellHeight));
                cell.setContent(item.imageResId, item.text);
                // The tag holds the item's id, and the click handler parses it back, so the
                // listener receives that id rather than the item's index in the list.
                cell.setTag(item.id);
                cell.setClickable(true);
                cell.setBackgroundResource(R.drawable.list_selector);
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            int position = Integer.parseInt(v.getTag().toString());
                            listener.onItemClick(position);
                        }
                    }
                });
            }
        }
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // Drawn across the full width on the last pixel row. It lies over the bottom of the
            // last tile row, since the height has no extra pixel for it.
            canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, linePaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // super runs the ordinary horizontal layout first; the loop then moves every child to its
        // grid cell.
        super.onLayout(changed, l, t, r, b);
        int width = getMeasuredWidth();
        int half = width / 2;
        int count = getChildCount();
        // Even children fill the left column, odd ones the right column
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int childLeft = ((i & 1) == 0) ? 0 : half;
            int childRight = ((i & 1) == 0) ? half : width;
            // The row is i / 2. With 5 items, item 4 lands in the left column of row 2 at top 2 *
            // cellHeight, and the right half of that row stays empty.
            int childTop = cellHeight * (i / 2);
            int childBottom = childTop + cellHeight;
            child.layout(childLeft, childTop, childRight, childBottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        // Rows round up, so 5 tiles need 3 rows and the height becomes 3 * cellHeight, whatever
        // height the parent offered.
        int cellCount = (int) Math.ceil(count / 2.0);
        int height = cellHeight * cellCount;
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            measureChild(view, MeasureSpec.makeMeasureSpec(width / 2, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(ImageTextCell.cellHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    public void setMenuCellListener(OnMenuCellClickListener listener) {
        this.listener = listener;
    }

    public void setNeedDivider(boolean value) {
        needDivider = value;
        setWillNotDraw(!value);
        requestLayout();
    }

    public interface OnMenuCellClickListener {
        void onItemClick(int position);
    }

    public static class MenuItem2 {
        public final int id;
        public final int imageResId;
        public final String text;

        public MenuItem2(int id, int imageResId, String text) {
            this.id = id;
            this.imageResId = imageResId;
            this.text = text;
        }
    }

}
