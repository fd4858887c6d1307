// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served): y axis display settings, accepted and not drawn.
package com.github.mikephil.charting.components;

public class YAxis {
    /**
     * Only LEFT here; MPAndroidChart also has RIGHT.
     */
    public enum AxisDependency { LEFT }

    public void setStartAtZero(boolean startAtZero) {
    }

    public void setLabelCount(int count, boolean force) {
    }

    public void setEnabled(boolean enabled) {
    }
}
