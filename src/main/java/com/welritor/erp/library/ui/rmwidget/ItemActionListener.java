/*
 * Row click callbacks, each given the adapter position of the clicked row.
 */
package com.welritor.erp.library.ui.rmwidget;

public interface ItemActionListener {
    void onCheckClick(int position);
    void onExtraClick(int position);
}
