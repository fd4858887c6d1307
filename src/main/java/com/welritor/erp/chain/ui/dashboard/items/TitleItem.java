/*
 * SpanConfig entry holding a title taken from the constructor's text.
 */
package com.welritor.erp.chain.ui.dashboard.items;

import com.welritor.erp.library.ui.grid.SpanConfig;

public class TitleItem extends SpanConfig {
    public CharSequence title;

    public TitleItem(CharSequence text) {
        title = text;
    }
}
