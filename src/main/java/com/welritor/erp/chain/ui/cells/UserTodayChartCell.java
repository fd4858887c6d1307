/*
 * A vertical card made of a 64dp ChartHeaderCell, a 224dp CombinedChart with 8dp margins and a
 * ShadowSectionCell under them. bindData lets a UserTodayChartData fill both the header and the
 * chart with the same colour index. It also sets an optional divider, which onDraw paints inset
 * 10dp from each side on the bottom pixel row.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.CombinedChart;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.cells.ShadowSectionCell;
import com.welritor.erp.chain.model.UserTodayChartData;

public class UserTodayChartCell extends LinearLayout {
    private ChartHeaderCell headerCell;
    private CombinedChart chart;

    /**
     * One Paint shared by every instance, created by the first constructor call with a grey colour
     * and a 1px stroke.
     */
    private static Paint paint;

    private boolean needDivider;

    public UserTodayChartCell(Context context) {
        super(context);
        init(context);
    }

    public UserTodayChartCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UserTodayChartCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }
        setOrientation(VERTICAL);
        headerCell = new ChartHeaderCell(context);
        addView(headerCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 64));
        chart = new CombinedChart(context);
        // Empty no-data texts keep a chart with no data blank, instead of printing a message
        // inside the 224dp area.
        chart.setNoDataText("");
        chart.setNoDataTextDescription("");
        chart.setDescription("");
        chart.setBackgroundColor(0xffffffff);
        chart.setDrawGridBackground(false);
        chart.setDrawBarShadow(false);
        addView(chart, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 224, 8, 8, 8, 8));
        ShadowSectionCell cell = new ShadowSectionCell(context);
        addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
    }

    /**
     * The data object configures the header and the chart itself; this cell only supplies the
     * views and the colour index. The divider flag and setWillNotDraw are set together, so onDraw
     * runs only when a line is wanted. There is no onMeasure override here, so the line is drawn
     * over the last pixel row of the content rather than in an added row.
     */
    public void bindData(UserTodayChartData data, int colorIndex, boolean divider) {
        data.setupChartHeader(headerCell, colorIndex);
        data.setupChart(chart, colorIndex);
        needDivider = divider;
        setWillNotDraw(!divider);
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            canvas.drawLine(AndroidUtilities.dp(10), getHeight() - 1, getWidth() - AndroidUtilities.dp(10), getHeight() - 1, paint);
        }
    }
}
