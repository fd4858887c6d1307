// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served): the selected x index and data set.
package com.github.mikephil.charting.highlight;

public class Highlight {
    public final int xIndex;
    public final int dataSetIndex;

    public Highlight(int xIndex, int dataSetIndex) {
        this.xIndex = xIndex;
        this.dataSetIndex = dataSetIndex;
    }
}
