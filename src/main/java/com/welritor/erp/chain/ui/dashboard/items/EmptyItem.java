/*
 * SpanConfig entry with no data of its own.
 */
package com.welritor.erp.chain.ui.dashboard.items;

import com.welritor.erp.library.ui.grid.SpanConfig;

public class EmptyItem extends SpanConfig {
    public EmptyItem() {
        super();
    }
}
