/*
 * Receives the row position when a row or its extra button is clicked.
 */
package com.welritor.erp.library.ui.DataSelect;

public interface ItemClickListener {
    void onItemClick(int position);

    void onItemExtraClick(int position);
}
