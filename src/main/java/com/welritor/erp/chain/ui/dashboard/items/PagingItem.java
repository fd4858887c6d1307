/*
 * SpanConfig entry holding a current page and a page count, both plain mutable ints that start at
 * 0.
 */
package com.welritor.erp.chain.ui.dashboard.items;

import com.welritor.erp.library.ui.grid.SpanConfig;

public class PagingItem extends SpanConfig {
    private int page;
    private int pageCount;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}
