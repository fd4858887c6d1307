// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served): a line series; its line settings are accepted and not drawn.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {
    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setLineWidth(float width) {
    }

    public void setCircleSize(float size) {
    }

    public void setCircleColor(int color) {
    }

    public void setFillColor(int color) {
    }

    public void setDrawCubic(boolean enabled) {
    }
}
