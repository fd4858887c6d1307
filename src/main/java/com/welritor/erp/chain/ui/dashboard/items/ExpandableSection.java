/*
 * Groups KPI items under an optional section header and writes them out as a flat item list.
 * addChildren appends items and adds their count to the header's childCount. flattenInto writes
 * the header, followed by the children only while it is expanded. With no header, it writes just
 * the children, and toggling or counting does nothing.
 */
package com.welritor.erp.chain.ui.dashboard.items;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.Items;

public class ExpandableSection {
    public SectionHeaderItem header;
    private final List<KpiItem> children = new ArrayList<>();

    public ExpandableSection(SectionHeaderItem header) {
        this.header = header;
    }

    private void adjustCount(int value) {
        if (header != null) {
            header.childCount += value;
        }
    }

    public void toggleExpanded() {
        if (header != null) {
            header.expanded = !header.expanded;
        }
    }

    public void addChildren(List<KpiItem> list) {
        if (list != null && list.size() > 0) {
            children.addAll(list);
            adjustCount(list.size());
        }
    }

    public void flattenInto(Items items) {
        if (header != null) {
            items.add(header);
            if (header.expanded) {
                for (KpiItem item : children) {
                    items.add(item);
                }
            }
        } else {
            for (KpiItem item : children) {
                items.add(item);
            }
        }

    }

}
