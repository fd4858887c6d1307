// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served): the pie chart, a plain chart view that keeps its data and draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;

import com.github.mikephil.charting.data.PieData;

public class PieChart extends Chart<PieData> {
    public PieChart(Context context) {
        super(context);
    }
}
