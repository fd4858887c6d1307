// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served): x axis display settings, accepted and not drawn.
package com.github.mikephil.charting.components;

public class XAxis {
    /**
     * Only BOTTOM here; MPAndroidChart has more positions.
     */
    public enum XAxisPosition { BOTTOM }

    public void setPosition(XAxisPosition position) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }
}
