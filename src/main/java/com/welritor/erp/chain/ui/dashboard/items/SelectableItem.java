/*
 * SpanConfig entry with fixed text and a selected flag that starts false and is changed in place.
 */
package com.welritor.erp.chain.ui.dashboard.items;

import com.welritor.erp.library.ui.grid.SpanConfig;

public class SelectableItem extends SpanConfig {

    public final CharSequence text;
    public boolean selected = false;


    public SelectableItem(CharSequence text) {
        this.text = text;
    }


}
