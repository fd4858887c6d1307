/*
 * Draws a scrollable report table on a canvas from a GridData, whose data sets are the columns and
 * whose x values are the rows. setData measures the columns, orders them through a
 * GridChartTemplate into displayColumns (fixedCount fixed ones first) and fills rows with every x
 * index; search and appendData rebuild rows later. Drawing, hit tests and scroll limits all read
 * displayColumns, rows, columnWidths and rowHeight. columnWidths must therefore be sized for the
 * data before applyLayout clamps the scroll, and rows must be rebuilt after the layout. Touches go
 * through a GestureDetector, and flings run on an OverScroller whose positions computeScroll
 * copies into gridScrollX and gridScrollY.
 */
package com.welritor.extend.chart.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.welritor.android.AndroidUtilities;
import com.welritor.extend.chart.data.GridData;
import com.welritor.extend.chart.data.GridDataSet;
import com.welritor.extend.chart.data.GridEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * A report table drawn on a canvas: a header row with the column labels, one row per x value, and a
 * summary row when a column has an amount. It scrolls both ways; fixed columns stay at the left.
 * A tap on a header reports the column, a tap on a row selects and reports it, a long press on a
 * header fixes the columns up to it (or, on a fixed one, frees it and those after it).
 * Positions are grid positions: columns as shown, rows as shown after a search.
 */
public class GridChart extends View {

    public interface OnGridChartRowSelectListener {
        void onSelected(int position);
    }

    public interface OnGridChartColumnSelectListener {
        void onSelected(int position);
    }

    /**
     * Passed as the row to drawRow and drawCell in place of an x index, to draw the header or the
     * summary row; they are negative, so they never clash with a real x index.
     */
    private static final int HEADER = -1;
    private static final int AMOUNT = -2;

    protected GridData mOriginalData;

    private GridStyle style = new GridStyle.DefaultBuilder().build();
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint();
    private final OverScroller scroller;
    private final GestureDetector gestureDetector;
    private OnGridChartRowSelectListener rowSelectListener;
    private OnGridChartColumnSelectListener columnSelectListener;

    private String noDataText = "";
    /**
     * Number of leading data sets that the default layout marks fixed.
     */
    private int fixedSize;
    /**
     * Column layout in force; applyLayout turns it into displayColumns and fixedCount.
     */
    private GridChartTemplate layout;
    /**
     * Set by a long press that changes the fixed columns, and cleared when data or a template is
     * set.
     */
    private boolean templateChanged;
    /** data set indices as shown, the fixed ones first */
    private final ArrayList<Integer> displayColumns = new ArrayList<>();
    /**
     * How many leading entries of displayColumns are fixed; drawing and hit tests treat positions
     * below it as fixed.
     */
    private int fixedCount;
    /** x indices as shown */
    private final ArrayList<Integer> rows = new ArrayList<>();
    /**
     * A position in rows, not an x index; -1 when nothing is selected.
     */
    private int selectedRow = -1;
    /**
     * Indexed by data set index, not by grid position; measureColumns sizes it to the data.
     */
    private float[] columnWidths = new float[0];
    /**
     * Whether each data set's first cell is a Number, which right-aligns the cells of that column.
     */
    private boolean[] numberColumns = new boolean[0];
    private int rowHeight;
    private final int cellPadding = AndroidUtilities.dp(8);
    private int offsetLeft, offsetTop, offsetRight, offsetBottom;
    /**
     * Scroll offsets in pixels: gridScrollX moves only the columns after the fixed ones, and
     * gridScrollY moves only the body rows.
     */
    private float gridScrollX, gridScrollY;
    /**
     * Runs delayed searches on the main thread, where the view state they change is drawn.
     */
    private final Handler searchHandler = new Handler(Looper.getMainLooper());
    private Runnable searchRunnable;

    public GridChart(Context context) {
        this(context, null);
    }

    public GridChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureListener());
        fillPaint.setStrokeWidth(1);
        setFontSize(14);
    }

    public void setGridStyle(GridStyle style) {
        this.style = style;
        invalidate();
    }

    public void setFontSize(int size) {
        textPaint.setTextSize(AndroidUtilities.dp(size));
        // Row height is the font's line spacing rounded up plus 12dp; the column widths are
        // measured again because text width changes with the size.
        rowHeight = (int) Math.ceil(textPaint.getFontSpacing()) + AndroidUtilities.dp(12);
        measureColumns();
        invalidate();
    }

    public void setOffset(int left, int top, int right, int bottom) {
        offsetLeft = AndroidUtilities.dp(left);
        offsetTop = AndroidUtilities.dp(top);
        offsetRight = AndroidUtilities.dp(right);
        offsetBottom = AndroidUtilities.dp(bottom);
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text == null ? "" : text;
        invalidate();
    }

    public void setOnGridChartRowSelectListener(OnGridChartRowSelectListener listener) {
        rowSelectListener = listener;
    }

    public void setOnGridChartColumnSelectListener(OnGridChartColumnSelectListener listener) {
        columnSelectListener = listener;
    }

    public void setData(GridData data) {
        setData(data, 0);
    }

    /**
     * Shows the data with all its columns, the first fixedSize of them fixed.
     */
    public void setData(GridData data, int fixedSize) {
        mOriginalData = data;
        this.fixedSize = fixedSize;
        // A fresh default layout drops any template or fixed columns left from the previous data.
        layout = defaultLayout();
        templateChanged = false;
        gridScrollX = 0;
        gridScrollY = 0;
        // Widths must be measured before applyLayout, because its scroll clamp reads columnWidths
        // by data set index for the new columns.
        measureColumns();
        applyLayout();
        // Rows come after the layout, because maxScrollY depends on whether a shown column has an
        // amount row.
        resetRows();
        onSetupDataAfter();
    }

    /**
     * Adds a further page of rows; a search in force is dropped.
     */
    public void appendData(GridData page) {
        if (mOriginalData == null) {
            setData(page);
            return;
        }
        // Cells join the columns with the same label, whose amounts are recalculated; the layout
        // is kept as it is.
        mOriginalData.append(page);
        // Restores every row, so a search in force no longer applies.
        resetRows();
        // New cells may be wider than the ones measured before.
        measureColumns();
        onSetupDataAfter();
    }

    /**
     * Called when data were set or added (the amounts are worked out); redraws.
     */
    protected void onSetupDataAfter() {
        postInvalidate();
    }

    public GridData getData() {
        return mOriginalData;
    }

    public int getDataRowCount() {
        return mOriginalData == null ? 0 : mOriginalData.getXValCount();
    }

    /**
     * Empty means no rows or no columns; onDraw then shows only noDataText.
     */
    public boolean isEmpty() {
        return getDataRowCount() == 0 || mOriginalData.getDataSetCount() == 0;
    }

    public void clear() {
        mOriginalData = null;
        displayColumns.clear();
        rows.clear();
        selectedRow = -1;
        invalidate();
    }

    private String label(int dataSetIndex) {
        return mOriginalData.getDataSetByIndex(dataSetIndex).getLabel();
    }

    private GridChartTemplate defaultLayout() {
        GridChartTemplate template = new GridChartTemplate();
        int count = mOriginalData == null ? 0 : mOriginalData.getDataSetCount();
        for (int i = 0; i < count; i++) {
            // Each data set becomes a shown column at its own index, the first fixedSize of them
            // fixed; for example, fixedSize 2 over five columns fixes indices 0 and 1.
            template.addChild(new GridChartTemplate.Child(label(i), i, true, i < fixedSize));
        }
        return template;
    }

    private void applyLayout() {
        // Sorting by position first keeps each pass in template order.
        layout.sort();
        displayColumns.clear();
        // Pass 0 collects the shown fixed columns and pass 1 the shown free ones, so fixed columns
        // always lead; for example, positions A (free), B (fixed), C (free) give B, A, C with
        // fixedCount 1.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < layout.getChildesCount(); i++) {
                GridChartTemplate.Child child = layout.getChild(i);
                if (child.enableDisplay && child.isFix == (pass == 0)) {
                    // Children are matched to data sets by exact label.
                    displayColumns.add(mOriginalData.getIndexOfDataSet(child.name, false));
                }
            }
            if (pass == 0) {
                fixedCount = displayColumns.size();
            }
        }
        // Fewer or narrower columns can shrink the scroll range, so the old offset is clamped.
        gridScrollX = Math.min(gridScrollX, maxScrollX());
        invalidate();
    }

    /**
     * The layout as shown, columns in their order (hidden ones last).
     */
    public GridChartTemplate makeGridChartTemplate() {
        GridChartTemplate template = new GridChartTemplate();
        int position = 0;
        for (int i = 0; i < displayColumns.size(); i++) {
            // Shown columns get positions from 0 in display order and take isFix from fixedCount,
            // so applying this template gives back the same order.
            template.addChild(new GridChartTemplate.Child(label(displayColumns.get(i)), position++, true, i < fixedCount));
        }
        for (int i = 0; layout != null && i < layout.getChildesCount(); i++) {
            GridChartTemplate.Child child = layout.getChild(i);
            if (!child.enableDisplay) {
                // Hidden columns keep their names and fixed flags and follow after all shown ones.
                template.addChild(new GridChartTemplate.Child(child.name, position++, false, child.isFix));
            }
        }
        return template;
    }

    /**
     * Lays the columns out by a saved template (null: the default layout). Returns an error text,
     * and keeps the layout, when the template's columns are not those of the data.
     */
    public String setupTemplate(GridChartTemplate template) {
        if (mOriginalData == null) {
            return "报表数据未加载";
        }
        if (template == null) {
            layout = defaultLayout();
        } else {
            // Collects the distinct data set indices the template names; unknown or null names
            // count as -1 and are dropped.
            HashSet<Integer> found = new HashSet<>();
            for (int i = 0; i < template.getChildesCount(); i++) {
                String name = template.getChild(i).name;
                found.add(name == null ? -1 : mOriginalData.getIndexOfDataSet(name, false));
            }
            found.remove(-1);
            // The template must name every column exactly once. With columns A, B, C, the names A,
            // B, B give only two indices, and A, B, C, X give four children for three indices;
            // both are refused.
            if (found.size() != mOriginalData.getDataSetCount() || template.getChildesCount() != found.size()) {
                return "报表模板与当前报表的列不一致";
            }
            layout = template;
        }
        // A template that has just been set counts as unchanged.
        templateChanged = false;
        applyLayout();
        return null;
    }

    public boolean isTemplateChanged() {
        return templateChanged;
    }

    /**
     * Returns a copy, so callers cannot change the shown order.
     */
    public ArrayList<Integer> getDisplayYLabels() {
        return new ArrayList<>(displayColumns);
    }

    public List<String> getDisplayYLabelNames() {
        List<String> names = new ArrayList<>();
        for (int index : displayColumns) {
            names.add(label(index));
        }
        return names;
    }

    /**
     * Maps a column position as shown (as given to the column listener) to its data set index.
     */
    public int convertGridIndexToDataIndex(int position) {
        return displayColumns.get(position);
    }

    /**
     * Maps a row position as shown (as given to the row listener) to its x index.
     */
    public int getXLabelIndex(int position) {
        return rows.get(position);
    }

    public int getSelectedRowPosition() {
        return selectedRow;
    }

    /**
     * Returns the cell of the named column at a shown row position, or null when no column has
     * exactly that label.
     */
    @SuppressWarnings("unchecked")
    public GridEntry<String> getGridEntryForYLabel(String label, int position) {
        GridDataSet dataSet = mOriginalData.getDataSetByLabel(label, false);
        return dataSet == null ? null : (GridEntry<String>) dataSet.getYVals().get(getXLabelIndex(position));
    }

    /**
     * Selects the row of x index row (if it is shown).
     */
    public void selectRow(int row) {
        // indexOf gives -1 when the row is filtered out, which clears the selection.
        selectedRow = rows.indexOf(row);
        invalidate();
    }

    public void scrollToRow(int row) {
        int position = rows.indexOf(row);
        if (position >= 0) {
            // Puts the row at the top of the body unless that would scroll past the end; for
            // example, position 30 with rowHeight 40 asks for 1200, capped at maxScrollY.
            gridScrollY = Math.min(position * rowHeight, maxScrollY());
            invalidate();
        }
    }

    /**
     * Shows, a moment later, only the rows whose text in the named columns (none named: the shown
     * columns) contains the query, case ignored. A newer search replaces a pending one.
     */
    public void searchDelayed(List<String> columnNames, final String query) {
        // Drops a still-pending search, so fast typing runs only the last query, 300 ms after the
        // last call.
        searchHandler.removeCallbacks(searchRunnable);
        // Copies the names, so later changes to the caller's list do not reach the pending search.
        final List<String> names = new ArrayList<>(columnNames);
        searchRunnable = new Runnable() {
            @Override
            public void run() {
                search(names, query);
            }
        };
        searchHandler.postDelayed(searchRunnable, 300);
    }

    private void search(List<String> names, String query) {
        if (mOriginalData == null) {
            return;
        }
        List<Integer> columns = new ArrayList<>();
        for (String name : names) {
            // Names that match no column label are skipped.
            int index = mOriginalData.getIndexOfDataSet(name, false);
            if (index >= 0) {
                columns.add(index);
            }
        }
        // When no name matched, the shown columns are searched.
        if (columns.isEmpty()) {
            columns.addAll(displayColumns);
        }
        // Query and cell text are both lower-cased in the default locale; an empty query keeps
        // every row as long as some column is searched.
        String needle = query.toLowerCase(Locale.getDefault());
        rows.clear();
        for (int x = 0; x < getDataRowCount(); x++) {
            // A row is kept as soon as one column matches.
            for (int column : columns) {
                String text = mOriginalData.getDataSetByIndex(column).getYValForXIndex(x);
                if (text.toLowerCase(Locale.getDefault()).contains(needle)) {
                    rows.add(x);
                    break;
                }
            }
        }
        // Positions have changed, so the selection is dropped and the body scrolls back to the
        // top.
        selectedRow = -1;
        gridScrollY = 0;
        invalidate();
    }

    public void clearFilter() {
        // Cancels a pending search so it cannot filter the rows again after the reset.
        searchHandler.removeCallbacks(searchRunnable);
        resetRows();
        invalidate();
    }

    private void resetRows() {
        rows.clear();
        for (int x = 0; x < getDataRowCount(); x++) {
            rows.add(x);
        }
        selectedRow = -1;
        // Clamped after the rows are rebuilt, because maxScrollY depends on their count.
        gridScrollY = Math.min(gridScrollY, maxScrollY());
    }

    private void measureColumns() {
        int count = mOriginalData == null ? 0 : mOriginalData.getDataSetCount();
        columnWidths = new float[count];
        numberColumns = new boolean[count];
        // Widths are capped at 240dp; longer text is ellipsized when drawn.
        float max = AndroidUtilities.dp(240);
        for (int i = 0; i < count; i++) {
            GridDataSet dataSet = mOriginalData.getDataSetByIndex(i);
            // A column must fit its label and its summary text as well as its cells.
            float width = textPaint.measureText(dataSet.getLabel());
            width = Math.max(width, textPaint.measureText(dataSet.getAmountValueText()));
            // Stops measuring cells once the cap is reached, which saves work on long columns.
            for (int x = 0; x < dataSet.getYVals().size() && width < max; x++) {
                width = Math.max(width, textPaint.measureText(dataSet.getYValForXIndex(x)));
            }
            // Padding on both sides matches the inset that drawCell leaves around the text.
            columnWidths[i] = Math.min(width, max) + 2 * cellPadding;
            // The type of the first cell decides the alignment of the whole column; an empty
            // column counts as text.
            numberColumns[i] = !dataSet.getYVals().isEmpty()
                    && ((GridEntry) dataSet.getYVals().get(0)).getDataType() == GridEntry.DataType.Number;
        }
    }

    /**
     * Width of the column at a grid position.
     */
    private float columnWidth(int position) {
        return columnWidths[displayColumns.get(position)];
    }

    private float columnsWidth(int from, int to) {
        float width = 0;
        for (int i = from; i < to; i++) {
            width += columnWidth(i);
        }
        return width;
    }

    private boolean hasAmountRow() {
        for (int index : displayColumns) {
            if (mOriginalData.getDataSetByIndex(index).enableAmount()) {
                return true;
            }
        }
        return false;
    }

    private int bodyTop() {
        return offsetTop + rowHeight;
    }

    private int bodyBottom() {
        // The summary row takes the last rowHeight above the bottom offset when a shown column has
        // an amount.
        return getHeight() - offsetBottom - (!isEmpty() && hasAmountRow() ? rowHeight : 0);
    }

    private float maxScrollX() {
        if (isEmpty()) {
            return 0;
        }
        // Total width of the shown columns less the space between the side offsets; for example,
        // 1500 px of columns in 1000 px of space leaves 500.
        return Math.max(0, columnsWidth(0, displayColumns.size()) - (getWidth() - offsetLeft - offsetRight));
    }

    private float maxScrollY() {
        // For example, 50 rows of 40 px in a 600 px body allow 1400 px of scroll.
        return Math.max(0, rows.size() * rowHeight - (bodyBottom() - bodyTop()));
    }

    /**
     * The grid position of the column at view x, or -1.
     */
    private int columnAt(float x) {
        float fixedWidth = columnsWidth(0, fixedCount);
        // Left of the fixed edge, only the fixed columns are searched, starting at offsetLeft.
        // Right of it, positions start at offsetLeft minus the scroll, just as drawRow places
        // them. Fixed columns then never match, because they end at or left of the fixed edge.
        float start = x < offsetLeft + fixedWidth ? offsetLeft : offsetLeft - gridScrollX;
        for (int i = 0; i < displayColumns.size(); i++) {
            // Stops at the first free column when x lies in the fixed part, so a free column
            // scrolled under the fixed ones is not hit.
            if (i == fixedCount && x < offsetLeft + fixedWidth) {
                break;
            }
            float width = columnWidth(i);
            if (x >= start && x < start + width) {
                return i;
            }
            start += width;
        }
        return -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no data or every column hidden, only the no-data text is drawn, centred.
        if (isEmpty() || displayColumns.isEmpty()) {
            textPaint.setColor(style.headerTextColor);
            float width = textPaint.measureText(noDataText);
            canvas.drawText(noDataText, (getWidth() - width) / 2, getHeight() / 2, textPaint);
            return;
        }
        int right = getWidth() - offsetRight;
        int bodyTop = bodyTop();
        int bodyBottom = bodyBottom();
        canvas.save();
        // The body is clipped between the header and the summary row, so partly scrolled rows do
        // not paint over them.
        canvas.clipRect(offsetLeft, bodyTop, right, bodyBottom);
        // Starts at the first row that is at least partly visible: scroll 100 with rowHeight 40
        // starts at position 2, drawn 20 px above bodyTop and clipped.
        for (int p = (int) (gridScrollY / rowHeight); p < rows.size(); p++) {
            float y = bodyTop + p * rowHeight - gridScrollY;
            if (y >= bodyBottom) {
                break;
            }
            // Alternating backgrounds follow the shown position, so they stay regular after a
            // search.
            int background = p == selectedRow ? style.selectedRowBackgroundColor
                    : p % 2 == 1 ? style.oddRowBackgroundColor : Color.WHITE;
            drawRow(canvas, y, right, background, rows.get(p), p == selectedRow);
        }
        canvas.restore();
        // The header and summary rows are drawn after the clip is restored, at fixed places, and
        // gridScrollY does not move them.
        drawRow(canvas, offsetTop, right, style.headerBackgroundColor, HEADER, true);
        if (hasAmountRow()) {
            drawRow(canvas, bodyBottom, right, style.amountBackgroundColor, AMOUNT, true);
        }
    }

    private void drawRow(Canvas canvas, float y, int right, int background, int row, boolean plainFixed) {
        fillPaint.setColor(background);
        canvas.drawRect(offsetLeft, y, right, y + rowHeight, fillPaint);
        float fixedRight = offsetLeft + columnsWidth(0, fixedCount);
        canvas.save();
        // Free columns are clipped to the right of the fixed ones and shifted by gridScrollX.
        canvas.clipRect(fixedRight, y, right, y + rowHeight);
        float x = fixedRight - gridScrollX;
        for (int i = fixedCount; i < displayColumns.size() && x < right; i++) {
            float width = columnWidth(i);
            // Columns scrolled wholly under the fixed part are skipped, and the loop stops at the
            // first column that starts past the right edge.
            if (x + width > fixedRight) {
                drawCell(canvas, x, y, width, i, row);
            }
            x += width;
        }
        canvas.restore();
        // Body rows give their fixed columns a background of their own; the header, summary and
        // selected rows keep the row colour there.
        if (!plainFixed) {
            fillPaint.setColor(style.fixedBackgroundColor);
            canvas.drawRect(offsetLeft, y, fixedRight, y + rowHeight, fillPaint);
        }
        // Fixed columns are drawn from offsetLeft and are never shifted by gridScrollX.
        x = offsetLeft;
        for (int i = 0; i < fixedCount; i++) {
            drawCell(canvas, x, y, columnWidth(i), i, row);
            x += columnWidth(i);
        }
        fillPaint.setColor(style.lineColor);
        canvas.drawLine(offsetLeft, y + rowHeight, right, y + rowHeight, fillPaint);
    }

    private void drawCell(Canvas canvas, float x, float y, float width, int position, int row) {
        int index = displayColumns.get(position);
        GridDataSet dataSet = mOriginalData.getDataSetByIndex(index);
        // The row argument selects the text: the label for HEADER, the summary for AMOUNT, and
        // otherwise the cell at that x index.
        String text = row == HEADER ? dataSet.getLabel()
                : row == AMOUNT ? dataSet.getAmountValueText() : dataSet.getYValForXIndex(row);
        textPaint.setColor(row == HEADER ? style.headerTextColor : style.textColor);
        textPaint.setFakeBoldText(row == HEADER || row == AMOUNT);
        // Text wider than the cell less its padding is cut with an ellipsis.
        CharSequence shown = TextUtils.ellipsize(text, textPaint, width - 2 * cellPadding, TextUtils.TruncateAt.END);
        float textWidth = textPaint.measureText(shown, 0, shown.length());
        // Number columns are right-aligned inside the padding, except in the header.
        float textX = row != HEADER && numberColumns[index] ? x + width - cellPadding - textWidth : x + cellPadding;
        // Places the middle of the text's ascent-to-descent span at the middle of the row; ascent
        // is negative, which is why it is subtracted.
        float baseline = y + (rowHeight - textPaint.descent() - textPaint.ascent()) / 2;
        canvas.drawText(shown, 0, shown.length(), textX, baseline, textPaint);
        fillPaint.setColor(style.lineColor);
        // Each cell draws its own right border.
        canvas.drawLine(x + width, y, x + width, y + rowHeight, fillPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Falls back to the default handling when the detector does not consume the event.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        // While a fling runs, copies the scroller's position and asks for the next frame.
        if (scroller.computeScrollOffset()) {
            gridScrollX = scroller.getCurrX();
            gridScrollY = scroller.getCurrY();
            postInvalidateOnAnimation();
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // A touch stops a running fling; on an empty grid, the down is reported as not
            // handled.
            scroller.forceFinished(true);
            return !isEmpty();
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The distance is the old finger position minus the new one, so dragging left raises
            // gridScrollX; both offsets stay between 0 and their maximum.
            gridScrollX = Math.max(0, Math.min(gridScrollX + distanceX, maxScrollX()));
            gridScrollY = Math.max(0, Math.min(gridScrollY + distanceY, maxScrollY()));
            invalidate();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Velocity is negated because the offset moves against the finger; the scroller's
            // bounds are the same limits that onScroll uses.
            scroller.fling((int) gridScrollX, (int) gridScrollY, (int) -velocityX, (int) -velocityY,
                    0, (int) maxScrollX(), 0, (int) maxScrollY());
            postInvalidateOnAnimation();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Taps above bodyTop hit the header.
            if (e.getY() < bodyTop()) {
                int column = columnAt(e.getX());
                if (column >= 0 && columnSelectListener != null) {
                    columnSelectListener.onSelected(column);
                }
            } else if (e.getY() < bodyBottom()) {
                // Shown position under the tap: with bodyTop 48, scroll 100 and rowHeight 40, y 70
                // gives (70 - 48 + 100) / 40 = 3.
                int position = (int) ((e.getY() - bodyTop() + gridScrollY) / rowHeight);
                // Taps below the last row do nothing.
                if (position < rows.size()) {
                    selectedRow = position;
                    invalidate();
                    if (rowSelectListener != null) {
                        // The listener gets the shown position; getXLabelIndex turns it into the x
                        // index.
                        rowSelectListener.onSelected(position);
                    }
                }
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            int column = e.getY() < bodyTop() ? columnAt(e.getX()) : -1;
            if (column >= 0) {
                // With three fixed columns, pressing position 1 leaves one column fixed, and
                // pressing position 5 fixes six.
                fixedCount = column < fixedCount ? column : column + 1;
                // The current order becomes a template with the new fixed flags; it is applied and
                // the layout is marked as changed.
                layout = makeGridChartTemplate();
                templateChanged = true;
                applyLayout();
            }
        }
    }
}
