// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served): a labelled series of entries; its display settings are accepted and not drawn.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

public abstract class DataSet<T extends Entry> {
    private final List<T> yVals;
    private final String label;

    public DataSet(List<T> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public List<T> getYVals() {
        return yVals;
    }

    public String getLabel() {
        return label;
    }

    /** The entry at xIndex, or null if the series has none there. */
    public T getEntryForXIndex(int xIndex) {
        for (T e : yVals) {
            if (e.getXIndex() == xIndex) {
                return e;
            }
        }
        // Null when no entry has this exact index, whereas MPAndroidChart returns the entry at the
        // closest x index.
        return null;
    }

    public void setColor(int color) {
    }

    public void setColors(List<Integer> colors) {
    }

    public void setDrawValues(boolean enabled) {
    }

    public void setValueTextSize(float size) {
    }

    public void setValueTextColor(int color) {
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
    }
}
