/*
 * Value holder for one chart-menu row: name, value and desc are fixed at construction, while
 * primaryColor is mutable and stays 0 until setPrimaryColor runs.
 */
package com.welritor.erp.chain.model;

/**
 * A chart series as shown in the chart menu: its name, its summary value and the summary's kind
 * (desc, e.g. "(合计)"), drawn in the series colour.
 */
public class ChartMenuSimpleEntity {
    public final String name;
    public final String value;
    public final String desc;
    /**
     * Not set by the constructor; the caller assigns it separately.
     */
    private int primaryColor;

    /**
     * key is the series' position in the chart.
     */
    public ChartMenuSimpleEntity(int key, String name, String value, String desc) {
        this.name = name;
        this.value = value;
        this.desc = desc;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
    }
}
