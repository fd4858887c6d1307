/*
 * Item clicks plus onLoadMore; DataSelectAdapter refreshes the list when onLoadMore returns true.
 */
package com.welritor.erp.library.ui.DataSelect;

public interface DataSelectListener extends ItemClickListener {
    boolean onLoadMore();
}
