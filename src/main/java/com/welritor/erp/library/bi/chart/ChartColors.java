/*
 * Holds a fixed table of twelve series colour ints and hands them out as a list, in table order,
 * for the chart data sets.
 */
package com.welritor.erp.library.bi.chart;

import java.util.ArrayList;
import java.util.List;

/**
 * Series colours of the BI charts, one per series in order.
 */
public class ChartColors {
    private static final int[] COLORS = {
            0xff2196f3, 0xfff44336, 0xff4caf50, 0xffff9800, 0xff9c27b0, 0xff00bcd4,
            0xffffc107, 0xff795548, 0xff3f51b5, 0xffe91e63, 0xff8bc34a, 0xff607d8b
    };

    /**
     * Builds a new list on every call, so a caller may change or extend it without touching
     * COLORS.
     */
    public static List<Integer> getColors() {
        List<Integer> colors = new ArrayList<>(COLORS.length);
        for (int color : COLORS) {
            colors.add(color);
        }
        return colors;
    }
}
