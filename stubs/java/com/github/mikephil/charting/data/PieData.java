// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served): the slice labels and the slices of a pie.
package com.github.mikephil.charting.data;

import java.util.Collections;
import java.util.List;

public class PieData extends ChartData<PieDataSet> {
    public PieData(List<String> xVals, PieDataSet dataSet) {
        super(xVals, Collections.singletonList(dataSet));
    }
}
