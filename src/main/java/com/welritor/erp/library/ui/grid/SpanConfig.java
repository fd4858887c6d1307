/*
 * A 12-column span base; getSpanCount(count) divides it evenly, so 3 gives 4.
 */
package com.welritor.erp.library.ui.grid;

public abstract class SpanConfig {

    public static final int SPAN_COUNT = 12;

    public int getSpanCount() {
        return SPAN_COUNT;
    }

    protected int getSpanCount(int count) {
        return SPAN_COUNT / count;
    }

}
