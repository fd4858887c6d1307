/*
 * Wraps prepared bar data in a combined chart with no bar shadow and no grid background;
 * ChartBuilder.createChart calls createChartView and then adds the shared description and empty
 * text.
 */
package com.welritor.erp.library.bi.chart.builder;

import android.content.Context;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.CombinedData;

/**
 * Bar chart of a report.
 */
public class BarChartBuilder extends ChartBuilder {
    private final BarData data;

    public BarChartBuilder(BarData data, Context context) {
        this.data = data;
    }

    @Override
    protected Chart createChartView(Context context) {
        CombinedChart chart = new CombinedChart(context);
        // The combined data takes its X labels from the bar data, so both share one axis; setData
        // then adds the bars as the only layer.
        CombinedData combined = new CombinedData(data.getXVals());
        combined.setData(data);
        chart.setData(combined);
        chart.setDrawBarShadow(false);
        chart.setDrawGridBackground(false);
        return chart;
    }
}
