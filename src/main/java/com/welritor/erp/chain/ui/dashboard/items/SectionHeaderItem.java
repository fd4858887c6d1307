/*
 * Header entry with a fixed title and subtitle; ExpandableSection changes childCount and expanded
 * in place, starting from 0 and collapsed.
 */
package com.welritor.erp.chain.ui.dashboard.items;

import com.welritor.erp.library.ui.grid.SpanConfig;

public class SectionHeaderItem extends SpanConfig {

    public final String title;
    public final String subtitle;
    public int childCount = 0;
    public boolean expanded = false;

    public SectionHeaderItem(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }
}
