/*
 * Draws a scrollable table: a header band at the top, the same header texts repeated in a footer
 * band at the bottom, and body rows clipped between them, with every column showing the full rows
 * array. Each onDraw recomputes column widths from measured text, caps them at maxColumnWidth with
 * ellipsized cells, and records the table's right and bottom edges in endX and endY. onScroll uses
 * those edges to clamp the pan offsets. onShowPress uses them with headerWidths to hit-test a
 * cell, which the next draw highlights.
 */
package com.welritor.erp.library.ui.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Region;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

public class DataGrid extends View implements GestureDetector.OnGestureListener {

    private Scroller scroller = null;
    private GestureDetector gestureDetector;
    private Paint textPaint;
    /**
     * Pan offsets in pixels, 0 or negative once scrolled; changed only by onScroll and read by
     * onDraw and onShowPress.
     */
    private float offsetX = 0, offsetY = 0;
    /**
     * Right edge of the last column and bottom of the last row on screen as of the last draw; 0
     * before the first draw.
     */
    private float endX = 0, endY = 0;

    /**
     * Raw pixel values, not scaled by density; rowHeight serves the header band, the footer band
     * and every body row.
     */
    private float textSize = 16, maxColumnWidth = 300, rowHeight = 32, cellPaddingY = 8,
            textBaseline = 8, textPaddingLeft = 8, cellPaddingX = 8, lineWidth = 0.5f;

    private float[] headerWidths;
    String[] headers = new String[]{"0000000", "111111", "222222", "333333", "444444", "555555", "666666",
            "777777"
            , "888888", "9999999"};
    String[] rows = new String[]{
            "aaaaaaaaa", "bbbbbbbbb", "cccccccc", "ddddddd", "eeeeee", "fffffff",
            "ggggggggggggggggggggggggg示例文本", "hhhhhhhh", "iiiiiiiiiii", "jjjjjjj", "kkkkkk", "lllll",
            "mmmmmm", "nnnnnnnnnnnnnnnnnnnnnnnnnnnnn", "oooooo", "ppppppp", "qqqqqqq", "rrrrrrr", "ssssss",
            "tttttttt", "uuuuuuu", "vvvvvv", "wwwwww", "xxxxxx", "yyyyyyyy", "zzzzzz", "000000", "111111",
            "222222", "333333", "444444", "555555"};

    private int selectedRow = -1, selectedColumn = -1;
    /**
     * textPainter draws body cells in normal weight; textPaint draws header and footer text in
     * bold.
     */
    private Paint textPainter, linePaint, headFillPainter, borderPaint, rowFillPainter, selectedPaint, focusPaint;

    public DataGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(getContext(), this);

        this.textPainter = new Paint();
        this.textPainter.setAntiAlias(true);
        this.textPainter.setTextSize(textSize);
        this.textPainter.setColor(Color.BLACK);
        this.textPainter.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));

        this.textPaint = new Paint();
        this.textPaint.setAntiAlias(true);
        this.textPaint.setTextSize(textSize);
        this.textPaint.setColor(Color.BLACK);
        this.textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

        // 线条
        this.linePaint = new Paint();
        this.linePaint.setAntiAlias(true);
        this.linePaint.setStrokeWidth(lineWidth);
        this.linePaint.setColor(Color.parseColor("#CCCCCC"));

        // 头部填充
        this.headFillPainter = new Paint();
        this.headFillPainter.setStyle(Paint.Style.FILL);
        this.headFillPainter.setColor(Color.parseColor("#CCCCCC"));

        // 边框
        this.borderPaint = new Paint();
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(lineWidth);
        this.borderPaint.setColor(Color.parseColor("#CCCCCC"));

        // 行填充
        this.rowFillPainter = new Paint();
        this.rowFillPainter.setStyle(Paint.Style.FILL);
        this.rowFillPainter.setColor(Color.parseColor("#EDF3FF"));

        // 选中行填充
        this.selectedPaint = new Paint();
        this.selectedPaint.setStyle(Paint.Style.FILL);
        this.selectedPaint.setColor(Color.parseColor("#8DC3EF"));

        this.focusPaint = new Paint();
        this.focusPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(2f);
        this.focusPaint.setColor(Color.RED);
    }

    @Override
    public boolean onDown(MotionEvent event) {
        Log.v("onDown", "run this");
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d("onDraw", "onDraw ==> start");
        canvas.drawColor(Color.WHITE);
        // A fresh array each draw, so widths start at 0 and follow the current data.
        headerWidths = new float[headers.length];

        // startX is the horizontal pan; both bands start there, so their left edge follows
        // panning.
        float startX = offsetX;
        // 表头
        canvas.drawRect(startX, 0f, canvas.getWidth(), rowHeight, headFillPainter);
        canvas.drawRect(startX, canvas.getHeight() - rowHeight, canvas.getWidth(), canvas.getHeight(), headFillPainter);

        float offsetY = 0, offsetX = startX, textBaseArea;
        canvas.save();
        // Body drawing is clipped between the bands so scrolled rows never cover header or footer.
        canvas.clipRect(0f, rowHeight, canvas.getWidth(), canvas.getHeight() - rowHeight);
        for (int i = 0; i < headers.length; i++) {
            textBaseArea = this.textPainter.measureText(headers[i], 0, headers[i].length()) + textPaddingLeft +
                    cellPaddingX;
            if (textBaseArea > headerWidths[i]) {
                headerWidths[i] = textBaseArea;
            }
            // Each column restarts at the top of the first body row, one rowHeight below the
            // vertical offset.
            offsetY = this.offsetY + rowHeight;

            for (int j = 0; j < rows.length; j++) {
                float paddedTextWidth = this.textPainter.measureText(rows[j], 0, rows[j].length()) + textPaddingLeft;
                float cellWidth = cellPaddingX + paddedTextWidth;
                int lastMatch = 0;
                // A cell wider than the cap pins the column to maxColumnWidth, and breakText
                // counts the characters that fit after both paddings; with the defaults that is
                // 300 - 8 - 8 = 284 px. A pinned column can't widen later, because any wider cell
                // takes this branch again.
                if (cellWidth > maxColumnWidth) {
                    headerWidths[i] = maxColumnWidth;
                    lastMatch = this.textPainter.breakText(rows[j], true, maxColumnWidth - textPaddingLeft - cellPaddingX, null);
                } else if (cellWidth > headerWidths[i]) {
                    headerWidths[i] = cellWidth;
                }
                // Stripes and the selected row are filled only during the first column's pass and
                // span to the right edge, so later columns draw text over them; stripes fall on j
                // = 1, 3, 5 and so on.
                if (i == 0 && (j + 1) % 2 == 0)
                    canvas.drawRect(startX, offsetY, canvas.getWidth(), offsetY + rowHeight, this.rowFillPainter);
                if (i == 0 && j == selectedRow)
                    canvas.drawRect(startX, offsetY, canvas.getWidth(), offsetY + rowHeight, this.selectedPaint);
                // 绘制单元格
                offsetY += rowHeight;
                // offsetY now marks the row's bottom, so the baseline sits textBaseline above its
                // divider; lastMatch 0 means the text fit untruncated.
                if (lastMatch == 0) {
                    canvas.drawText(rows[j], textPaddingLeft + offsetX, offsetY - textBaseline, textPainter);
                } else {
                    // 文字过长时截断并加省略号
                    canvas.drawText(rows[j].substring(0, lastMatch) + "...", textPaddingLeft + offsetX,
                            offsetY - textBaseline,
                            textPainter);
                }
                canvas.drawLine(0, offsetY, canvas.getWidth(), offsetY, linePaint);

                // Row r spans offsetY + (r + 1) * rowHeight to offsetY + (r + 2) * rowHeight; the
                // outline is inset 1px and drawn only for the selected column.
                if (i == selectedColumn && j == rows.length - 1)
                    canvas.drawRect(offsetX + 1f, this.offsetY + (selectedRow + 1) * rowHeight + 1f, headerWidths[i] + offsetX - 1f,
                            this.offsetY + (selectedRow + 2) * rowHeight - 1f, focusPaint);
            }
            // A column's width is final only after all its rows are measured, so its right divider
            // is drawn here, from 0 down to the last row's bottom.
            offsetX += headerWidths[i];
            canvas.drawLine(offsetX, 0, offsetX, offsetY, linePaint);
            if (i == headers.length - 1) {
                endX = offsetX;
                endY = offsetY;
                Log.v("onDraw", "endX:" + endX + "#endY:" + endY);
            }
        }
        canvas.restore();

        canvas.save();
        canvas.clipRect(0f, 0f, canvas.getWidth(), rowHeight, Region.Op.UNION);
        // 绘制表头单元格
        offsetX = startX;
        for (int i = 0; i < headers.length; i++) {
            // Header x is startX plus the widths of earlier columns; widths 80 and 120 put the
            // third header at startX + 200.
            offsetX += i > 0 ? headerWidths[i - 1] : 0;
            canvas.drawText(headers[i], textPaddingLeft + offsetX, rowHeight - textBaseline, textPaint);
        }
        canvas.restore();

        canvas.save();
        canvas.clipRect(0f, 0f, canvas.getWidth(), rowHeight, Region.Op.UNION);
        // 绘制表尾单元格
        offsetX = startX;
        // Footer texts sit textBaseline above the view's bottom edge.
        offsetY = canvas.getHeight();
        for (int i = 0; i < headers.length; i++) {
            offsetX += i > 0 ? headerWidths[i - 1] : 0;
            canvas.drawText(headers[i], textPaddingLeft + offsetX, offsetY - textBaseline, textPaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        Log.v("onLongPress", "run this");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        this.setMeasuredDimension(width, height);
    }

    /**
     * GestureDetector reports distances as previous minus current position, so dragging left gives
     * positive distanceX and lowers the offset. Each axis is clamped: a far edge already inside
     * the view only lets the table move back toward 0, a positive offset becomes 0, and a drag
     * that would pull the far edge past the view's edge stops it there.
     */
    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
        boolean needInvalidate = false;
        // wdf is the footer band's top, the lowest y the body may reach.
        float tmpOffsetX = offsetX - distanceX, tmpOffsetY = 0F, wdf = getHeight() - rowHeight;
        // 判定X绝对值
        if (endX <= getWidth()) {
            // The right edge is visible: only a rightward drag from a negative offset moves the
            // table, stopping at 0.
            if (offsetX < 0 && distanceX < 0) {
                if (tmpOffsetX > 0) {
                    needInvalidate = true;
                    tmpOffsetX = 0;
                } else {
                    needInvalidate = true;
                }
            } else
                tmpOffsetX = offsetX;
        } else if (tmpOffsetX > 0) {
            if (offsetX != 0) {
                needInvalidate = true;
            }
            tmpOffsetX = 0;
        } else if (distanceX > 0 && endX - distanceX <= getWidth()) {
            needInvalidate = true;
            // Example: offsetX -100, endX 1200, width 1080 and distanceX 150 give 1050 ≤ 1080, so
            // offsetX becomes -100 + 1080 - 1200 = -220, putting endX at 1080.
            tmpOffsetX = offsetX + getWidth() - endX;
        } else
            needInvalidate = true;
        // 判定Y绝对值
        tmpOffsetY = offsetY - distanceY;
        // Mirrors the X rules with wdf in place of the view width.
        if (endY <= wdf) {
            if (offsetY < 0 && distanceY < 0) {
                if (tmpOffsetY > 0) {
                    tmpOffsetY = 0;
                    needInvalidate = true;
                } else {
                    needInvalidate = true;
                }
            } else
                tmpOffsetY = offsetY;
        } else if (tmpOffsetY > 0) {
            if (offsetY != 0) {
                needInvalidate = true;
            }
            tmpOffsetY = 0;
        } else if (distanceY > 0 && endY - distanceY <= wdf) {
            needInvalidate = true;
            // Aligns the last row's bottom with the footer's top: height 800, rowHeight 32 and 32
            // rows give wdf 768 and offsetY 768 - 33 * 32 = -288.
            tmpOffsetY = wdf - rowHeight * (rows.length + 1);
        } else {
            needInvalidate = true;
        }
        if (needInvalidate) {
            offsetX = tmpOffsetX;
            offsetY = tmpOffsetY;
            invalidate();
        }
        return true;
    }

    /**
     * Runs when a press is held briefly without moving and selects the cell under it; presses
     * outside the drawn extent are ignored.
     */
    @Override
    public void onShowPress(MotionEvent event) {
        Log.v("onShowPress", "run this");
        float x = event.getX();
        float y = event.getY();
        if (x < 0 || x > this.endX)
            return;
        if (y <= 0 || y > this.endY) {
            return;
        }
        // With offsetY 0 and rowHeight 32, y = 50 gives ceil(1.56) - 2 = 0, the first body row,
        // while y = 20 in the header gives -1 and is rejected below.
        int rowIndex = (int) Math.ceil((double) (y - this.offsetY) / rowHeight) - 2;
        float tmpOffsetX = this.offsetX;
        int columnIndex = -1;
        // Walks cumulative widths from offsetX and takes the first column whose interior holds x;
        // a press exactly on a divider matches none.
        for (int i = 0; i < headerWidths.length; i++) {
            tmpOffsetX += i == 0 ? 0 : headerWidths[i - 1];
            if (x - tmpOffsetX > 0 && x - tmpOffsetX < headerWidths[i]) {
                columnIndex = i;
                break;
            }
        }
        if (rowIndex == -1 || columnIndex == -1)
            return;
        // Pressing the selected cell again skips the redraw.
        if (rowIndex == selectedRow && columnIndex == selectedColumn)
            return;
        selectedRow = rowIndex;
        selectedColumn = columnIndex;
        invalidate();
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    /**
     * Every event goes to the detector, whose result decides whether the view keeps the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.v("onTouchEvent", "run onTouchEvent");
        boolean result = this.gestureDetector.onTouchEvent(event);
        Log.v("onTouchEvent", "result:" + result);
        return result;
    }
}
