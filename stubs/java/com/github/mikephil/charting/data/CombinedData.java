// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served): the x labels with the line and bar series set on them.
package com.github.mikephil.charting.data;

import java.util.Collections;
import java.util.List;

public class CombinedData extends ChartData<DataSet<? extends Entry>> {
    public CombinedData(List<String> xVals) {
        super(xVals, Collections.<DataSet<? extends Entry>>emptyList());
    }

    /** Adds the series of a LineData or BarData. */
    public void setData(ChartData<?> data) {
        dataSets.addAll(data.getDataSets());
    }
}
