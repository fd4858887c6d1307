/*
 * Supplies default query rules for every input page source, which implementations may override. By
 * default, only an editable source has a query, and that query is the source's own config key
 * group.
 */
package com.welritor.erp.library.ui.input.erp.pages;

import com.welritor.erp.library.ui.input.erp.SearchKeyGroup;

/**
 * Source of an input page. A source whose value must be checked on the server before it is taken
 * has a query: its command key and the columns the command needs.
 */
public interface InputPageModel extends CardInputPage {

    /**
     * The default ties the need for a server check to editability, so a read-only source reports
     * no query.
     */
    default boolean hasQuery() {
        return isEditable();
    }

    default SearchKeyGroup getQuery() {
        return getConfig();
    }
}
