// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served): the x labels and the series a chart shows.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {
    private final List<String> xVals;
    protected final List<T> dataSets = new ArrayList<>();

    protected ChartData(List<String> xVals, List<? extends T> dataSets) {
        this.xVals = xVals;
        this.dataSets.addAll(dataSets);
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<T> getDataSets() {
        return dataSets;
    }
}
