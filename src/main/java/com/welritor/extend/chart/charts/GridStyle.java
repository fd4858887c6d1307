/*
 * Holds the eight colours that GridChart paints with, fixed once built. DefaultBuilder supplies
 * every value, and its fields are package-private, so only code in this package can change them
 * before build.
 */
package com.welritor.extend.chart.charts;

/**
 * Colours of the grid.
 */
public class GridStyle {

    /**
     * Colour ints in the form that Paint.setColor takes.
     */
    public final int textColor;
    public final int headerTextColor;
    public final int headerBackgroundColor;
    public final int fixedBackgroundColor;
    public final int oddRowBackgroundColor;
    public final int selectedRowBackgroundColor;
    public final int amountBackgroundColor;
    public final int lineColor;

    /**
     * Copies each builder colour, so later builder changes do not reach a style that is already
     * built.
     */
    GridStyle(DefaultBuilder builder) {
        textColor = builder.textColor;
        headerTextColor = builder.headerTextColor;
        headerBackgroundColor = builder.headerBackgroundColor;
        fixedBackgroundColor = builder.fixedBackgroundColor;
        oddRowBackgroundColor = builder.oddRowBackgroundColor;
        selectedRowBackgroundColor = builder.selectedRowBackgroundColor;
        amountBackgroundColor = builder.amountBackgroundColor;
        lineColor = builder.lineColor;
    }

    /**
     * Dark text on white rows, light grey header and summary, pale blue selection.
     */
    public static class DefaultBuilder {
        int textColor = 0xff212121;
        int headerTextColor = 0xff424242;
        int headerBackgroundColor = 0xffeeeeee;
        int fixedBackgroundColor = 0xfff7f7f7;
        int oddRowBackgroundColor = 0xfffafafa;
        int selectedRowBackgroundColor = 0xffbbdefb;
        int amountBackgroundColor = 0xfffff8e1;
        int lineColor = 0xffdddddd;

        /**
         * Each call gives a new GridStyle built from the builder's current fields.
         */
        public GridStyle build() {
            return new GridStyle(this);
        }
    }
}
