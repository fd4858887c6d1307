/*
 * Callback interface that reports a clicked row's position as an int.
 */
package com.welritor.erp.library.ui.rmwidget;

public interface RowClickListener {
    void onRowClick(int position);
}
