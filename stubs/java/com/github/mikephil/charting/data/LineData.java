// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served): the x labels and line series of a chart.
package com.github.mikephil.charting.data;

import java.util.Collections;
import java.util.List;

public class LineData extends ChartData<LineDataSet> {
    public LineData(List<String> xVals, List<LineDataSet> dataSets) {
        super(xVals, dataSets);
    }

    public LineData(List<String> xVals, LineDataSet dataSet) {
        super(xVals, Collections.singletonList(dataSet));
    }
}
