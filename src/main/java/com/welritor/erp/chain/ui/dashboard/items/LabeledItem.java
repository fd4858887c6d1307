/*
 * SpanConfig entry with a fixed kind code, label and key; index is its only mutable field.
 */
package com.welritor.erp.chain.ui.dashboard.items;

import com.welritor.erp.library.ui.grid.SpanConfig;

public class LabeledItem extends SpanConfig {

    public final int kind;
    public final CharSequence label;
    public final String key;
    public int index;

    public LabeledItem(int kind, CharSequence label, String key) {
        this.kind = kind;
        this.label = label;
        this.key = key;
    }


}
