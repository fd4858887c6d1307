/*
 * Holds the title text that a HeaderProvider cell shows for one section header.
 */
package com.welritor.erp.chain.ui.member.items;

import com.welritor.erp.library.ui.grid.SpanConfig;

public class HeaderItem extends SpanConfig {
    public CharSequence title;

    public HeaderItem(CharSequence title) {
        this.title = title;
    }
}
