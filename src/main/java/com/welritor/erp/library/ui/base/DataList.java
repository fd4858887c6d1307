/*
 * Draws the rows of a RowDataSource as a label and value list inside a white rounded box, with
 * alternating row shading, and scrolls it by drag gestures. setAdapter resets scroll and
 * selection, then starts a worker thread that computes column widths. When the worker finishes it
 * sets dataReady and posts a redraw. onDraw skips the rows until columnWidths exists, and it
 * recomputes the scroll limits on each pass. onScroll ignores drags until dataReady and clamps the
 * offsets to those limits. Touches reach the scroll handler only through onTouchEvent and the
 * GestureDetector.
 */
package com.welritor.erp.library.ui.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.welritor.erp.library.utils.LogUtils;

public class DataList extends View implements
        GestureDetector.OnGestureListener {

    /**
     * Holds one entry per section from computeColumnWidths; it is null until the worker thread
     * assigns it. onDraw reads only index 0, as the x offset of the value column.
     */
    private float [] columnWidths ;
    private float mStartX = 0;
    private int selectedRow = -1;
    private int selectedColumn = - 1;

    /**
     * Pixel offsets subtracted from the drawing origin; onScroll keeps them between 0 and the
     * matching max value.
     */
    float scrollX = 0;
    float scrollY = 0;
    float maxScrollX = 0;
    float maxScrollY = 0;

    int lastRowCount = 0;
    int dataRowCount = 0;

    /**
     * Set by setClipRect on every draw; the top and bottom are inset by the corner radii so row
     * stripes stay off the rounded corners.
     */
    float clipLeft = 0;
    float clipRight = 0;
    float clipTop = 0;
    float clipBottom = 0;

    float minWidth = 0;
    float minHeight = 0;

    float startOffset = 0;
    float endOffset = 0;


    /**
     * Sizes and paddings are plain pixel values; this class's code does not scale them by density.
     */
    float textSize = 16;
    float maxColumnWidth = 300;
    float strokeWidth = 1;
    float rowHeight = 0;
    float topPadding = 8;
    float bottomPadding = 8;
    float leftPadding = 8;
    float rightPadding = 8;

    public float density = 0;
    float cornerRadiusX = 8;
    float cornerRadiusY = 8;




    Paint labelPaint;
    Paint textPaint;
    Paint sizePaint;
    Paint gridPaint;
    Paint fillPaint;
    Paint backgroundPaint;
    Paint borderPaint;

    RowDataSource adapter;
    GestureDetector gestureDetector;
    Handler handler;
    /**
     * onDraw sets this to the full row count, so every row is drawn and the clip rect limits what
     * shows.
     */
    int visibleRowCount = 0;

    boolean scrolling = false;

    /**
     * Written by the worker thread in setAdapter and read by onScroll on the UI thread.
     */
    boolean loading = false;
    boolean dataReady = false;

    boolean scrollableX = true;
    boolean scrollableY = true;



    public DataList(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        this.setFocusable(true);

        initInteraction();
        // Must run before the row height is computed, because getRowHeight reads textPaint and
        // labelPaint.
        initPaints();

        // The taller of the two paints' rows, so label and value both fit; e.g. a font height of
        // 18.6 gives ceil 19 + 8 + 8 = 35.
        rowHeight = Math.max(getRowHeight(textPaint), getRowHeight(labelPaint));



    }

    private void initInteraction() {
        gestureDetector = new GestureDetector(getContext(), this);
        handler = new Handler();
    }

    private void initPaints() {


        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(textSize);
        labelPaint.setTypeface(Typeface.create(
                Typeface.SANS_SERIF, Typeface.NORMAL));

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));

        sizePaint = new Paint();
        sizePaint.setAntiAlias(true);
        sizePaint.setTextSize(textSize);
        sizePaint.setTypeface(Typeface.create(Typeface.SANS_SERIF,
                Typeface.NORMAL));

        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(strokeWidth);
        gridPaint.setColor(Color.LTGRAY);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);

        backgroundPaint= new Paint();

        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);


        borderPaint= new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setAntiAlias(true);
    }

    /**
     * Runs on the worker thread started by setAdapter; returns null if the adapter is null. Each row's
     * values array needs at least getSectionCount() entries. Each column ends up as wide as its
     * widest cell, capped at maxColumnWidth.
     */
    private float[] computeColumnWidths() {
        float[] result ;
        // A local copy, so a concurrent setAdapter that replaces the field cannot switch sources
        // partway through the loop.
        final RowDataSource source = adapter;
        if (source == null) return null;
        int colCount = source.getSectionCount();
        int rowCount = source.getRowCount();

        // New float arrays start at 0, so each column grows only through measureColumnWidth's max.
        result = new float[colCount];
        for (int row=0; row<rowCount ; row++) {
            String [] rowData = source.getRowValues(row);
            for (int col=0; col<colCount; col++){
                // rowData must have at least colCount entries, or this throws
                // ArrayIndexOutOfBoundsException.
                result[col] = measureColumnWidth(textPaint, rowData[col], result[col]);
            }
        }
        return  result;
    }

    public float getRowHeight (Paint p) {
        float rowHeight = 0;
        Paint.FontMetrics fm = p.getFontMetrics();
        // Rounds the font height up to whole pixels, then adds the vertical padding above and
        // below the text.
        rowHeight = (float) (Math.ceil(fm.descent - fm.ascent)
                + (topPadding + bottomPadding));
        return rowHeight;
    }

    /**
     * Returns the larger of currentWidth and the padded text width capped at maxColumnWidth. Null
     * text counts as 0, so currentWidth is returned unchanged. E.g. text 100 px wide gives 116,
     * min(116, 300) = 116, then max(116, 90) = 116.
     */
    public float measureColumnWidth (Paint p, String text, float currentWidth) {
        float colWidth = 0;
        if (text != null) {
            colWidth = p.measureText(text, 0, text.length())
                    + leftPadding + rightPadding;
        }
        return Math.max(Math.min(colWidth, maxColumnWidth), currentWidth);
    }

    /**
     * Truncates only when the padded width exceeds maxColumnWidth. breakText counts the leading
     * characters that fit in 300 − 16 = 284 px, and "..." is appended. col1Val must not be null;
     * onDraw passes "" instead.
     */
    public String ellipsize (Paint p, String col1Val) {
        int numChars = 0;
        float val = p.measureText(col1Val, 0, col1Val.length())
                + leftPadding + rightPadding;
        if (val > maxColumnWidth)
            numChars = p.breakText(col1Val, true, (maxColumnWidth - leftPadding
                    - rightPadding), null);
        // A zero count, whether from no overflow or from breakText fitting nothing, leaves the
        // text unchanged.
        if (numChars != 0)
            col1Val = col1Val.substring(0, numChars) + "...";
        return col1Val;
    }


    protected void setClipRect(float left, float right, float top, float bottom)
    {
        clipLeft = left;
        clipRight = right;
        // Top uses cornerRadiusX and bottom uses cornerRadiusY; with both at 8, a 400 px tall view
        // clips rows to 8..392.
        clipTop = top + cornerRadiusX;
        clipBottom = bottom - cornerRadiusY;
    }


    /**
     * Returning true on the down event makes onTouchEvent report the gesture as consumed, so the
     * later move events reach onScroll.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }




    @Override
    public void onDraw(Canvas canvas) {
        LogUtils.debug("DataList", "onDraw ==> start");
        setClipRect(0, canvas.getWidth(), 0, canvas.getHeight());
        canvas.drawColor(Color.TRANSPARENT);

        // Content starts shifted up and left by the scroll offsets.
        float position = -scrollX;
        float y = -scrollY;
        // Column widths are computed on a background thread; skip drawing until they are ready.
        if (adapter != null && adapter.getRowCount() > 0 && columnWidths != null) {
            RectF boundingRectF = new RectF(0,0, canvas.getWidth(), canvas.getHeight());

            backgroundPaint.setColor(Color.WHITE);
            canvas.drawRoundRect(boundingRectF, cornerRadiusX, cornerRadiusY, backgroundPaint);

            borderPaint.setColor(0xFF666666);
            canvas.drawRoundRect(boundingRectF, cornerRadiusX, cornerRadiusY, borderPaint);

            canvas.save();

            dataRowCount = adapter.getRowCount();
            // Content height is the row count plus two extra rows; e.g. 10 rows of 35 px give 420,
            // so a 300 px tall view gets maxScrollY = 120.
            float totalWidth = rowHeight * (dataRowCount + 2);

            maxScrollX = canvas.getWidth();
            if (maxScrollX < 0) maxScrollX = 0;
            maxScrollY = totalWidth - canvas.getHeight();
            if (maxScrollY < 0) maxScrollY = 0;

            visibleRowCount = adapter.getRowCount();

            // Applied after the background and border, so those two cover the full rect and only
            // the rows are clipped.
            canvas.clipRect(clipLeft, clipTop, clipRight, clipBottom);

            for (int i = 0; i < visibleRowCount; i++) {
                // Even rows are light gray and odd rows are white.
                backgroundPaint.setColor((i % 2 == 0) ? 0xFFEFEFEF : Color.WHITE);
                canvas.drawRect(position + 1, y, canvas.getWidth() - 1, y + rowHeight, backgroundPaint);
                // y now marks the row's bottom; text baselines sit bottomPadding above it.
                y += rowHeight;
                int start = 0;

                textPaint.setTextSize(textSize);
                textPaint.setColor(0xFF666666);
                textPaint.setTypeface(Typeface.create(
                        Typeface.SANS_SERIF, Typeface.BOLD));
                // Index 0 is the label and index 1 is the value, so each row needs at least two
                // values.
                String label = adapter.getRowValues(i)[start];
                canvas.drawText(label != null ? label : "", leftPadding + position, y - bottomPadding, textPaint);
                String text = adapter.getRowValues(i)[start+1];

                // Only the value is ellipsized; the label is drawn at full length.
                text = ellipsize(textPaint,text != null ? text : "");
                textPaint.setTextSize(textSize);
                textPaint.setColor(Color.BLACK);
                textPaint.setTypeface(Typeface.create(
                        Typeface.SANS_SERIF, Typeface.BOLD));
                // Values start after the first column's width, which is the widest label up to the
                // cap, so they line up in one column.
                canvas.drawText(text, position + columnWidths[start] + leftPadding, y  - bottomPadding, textPaint);
            }

            // Drops the clip rect set above.
            canvas.restore();
            canvas.save();
        }



    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        LogUtils.verbose("onMeasure", "onMeasure paramInt1:"+widthMeasureSpec+"#paramInt2:"+heightMeasureSpec);


        // Takes the spec sizes whatever their mode, so the view fills whatever space the parent
        // offers.
        final int actualWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int actualHeight = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(actualWidth, actualHeight);
    }


    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        LogUtils.verbose("DataList", "onScroll");

        // Set just before the check, so the condition depends only on dataReady.
        scrolling = true;

        if (dataReady && scrolling) {
            if (scrollableX) {
                // GestureDetector reports distance as previous minus current position, so dragging
                // left or up raises the offset.
                scrollX += distanceX;
                if (scrollX < 0) scrollX = 0;
                else if (scrollX > maxScrollX) scrollX = maxScrollX;
            }

            // dataRowCount is set only in onDraw, so vertical scrolling waits for the first draw
            // with data.
            if (scrollableY && dataRowCount > 0) {
                scrollY += distanceY;
                if (scrollY < 0) scrollY = 0;
                else if (scrollY > maxScrollY) scrollY = maxScrollY;
            }

            // Redraws with the new offsets; nothing here moves the View's own scroll position.
            if (scrollableX || scrollableY) invalidate();
        }

        return true;

    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogUtils.verbose("onTouchEvent", "run onTouchEvent");
        boolean eventConsumed = gestureDetector.onTouchEvent(event);
        if (eventConsumed) {
            LogUtils.verbose("onTouchEvent", "result:"+true);
            return true;
        }
        LogUtils.verbose("onTouchEvent", "result:"+false);
        return false;
    }




    /**
     * Any previous scroll and selection are cleared before the new source is measured.
     */
    public void setAdapter(final RowDataSource adapter) {
        loading = true;
        dataReady = false;
        scrollX = 0;
        scrollY = 0;
        selectedRow = -1;
        selectedColumn = -1;

        this.adapter = adapter;
        if (this.adapter != null) {

            (new Thread(new Runnable() {
                @Override
                public void run() {
                    columnWidths = computeColumnWidths();
                    loading = false;
                    dataReady = true;
                    postInvalidate();
                }
            })).start();

            if (loading) {
                // Requests an immediate redraw; the worker's postInvalidate supplies the second
                // one once the widths exist.
                invalidate();
            }

        } else {
            // With no adapter the view is ready at once, and onDraw draws no rows.
            loading = false;
            dataReady = true;
            invalidate();
        }
    }
}
