/*
 * Template for the report charts: createChart asks a subclass for the bare chart view, then
 * applies the settings every chart shares. setSchemeName must come before createChart, since the
 * description is read only then.
 */
package com.welritor.erp.library.bi.chart.builder;

import android.content.Context;

import com.github.mikephil.charting.charts.Chart;

/**
 * Makes the chart view of a report from chart data prepared off the main thread; the scheme name
 * becomes the chart's description.
 */
public abstract class ChartBuilder {
    protected String schemeName;

    public void setSchemeName(String schemeName) {
        this.schemeName = schemeName;
    }

    protected abstract Chart createChartView(Context context);

    public Chart createChart(Context context) {
        Chart chart = createChartView(context);
        chart.setDescription(schemeName);
        chart.setNoDataText("无数据");
        return chart;
    }
}
