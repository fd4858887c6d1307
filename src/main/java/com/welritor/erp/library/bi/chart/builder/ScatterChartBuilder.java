/*
 * Puts prepared pie data into a pie chart, then adjusts the description that ChartBuilder has set.
 */
package com.welritor.erp.library.bi.chart.builder;

import android.content.Context;
import android.text.TextUtils;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;

/**
 * Pie chart of a report's first value column (chart type "3"); without a scheme name the value
 * column names the chart.
 */
public class ScatterChartBuilder extends ChartBuilder {
    private final PieData data;
    private final String valueName;

    public ScatterChartBuilder(PieData data, Context context, String valueName) {
        this.data = data;
        this.valueName = valueName;
    }

    @Override
    protected Chart createChartView(Context context) {
        Chart<PieData> chart = new PieChart(context);
        chart.setData(data);
        return chart;
    }

    @Override
    public Chart createChart(Context context) {
        Chart chart = super.createChart(context);
        if (TextUtils.isEmpty(schemeName)) {
            chart.setDescription(valueName);
        }
        return chart;
    }
}
