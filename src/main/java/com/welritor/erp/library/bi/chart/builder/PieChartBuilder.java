/*
 * Wraps prepared line data in a combined chart with no grid background; the description and empty
 * text come afterwards from ChartBuilder.createChart.
 */
package com.welritor.erp.library.bi.chart.builder;

import android.content.Context;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.LineData;

/**
 * Line chart of a report (chart type "2").
 */
public class PieChartBuilder extends ChartBuilder {
    private final LineData data;

    public PieChartBuilder(LineData data, Context context) {
        this.data = data;
    }

    @Override
    protected Chart createChartView(Context context) {
        CombinedChart chart = new CombinedChart(context);
        // X labels come from the line data, and the line data becomes the combined chart's only
        // layer.
        CombinedData combined = new CombinedData(data.getXVals());
        combined.setData(data);
        chart.setData(combined);
        chart.setDrawGridBackground(false);
        return chart;
    }
}
