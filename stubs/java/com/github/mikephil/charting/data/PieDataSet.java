// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served): the slices of a pie; slice spacing is accepted and not drawn.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {
    public PieDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setSliceSpace(float degrees) {
    }
}
