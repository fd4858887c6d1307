/*
 * SpanConfig entry with one public string value, null by default.
 */
package com.welritor.erp.chain.ui.dashboard.items;

import com.welritor.erp.library.ui.grid.SpanConfig;

public class TextItem extends SpanConfig {
    public String value;
}
