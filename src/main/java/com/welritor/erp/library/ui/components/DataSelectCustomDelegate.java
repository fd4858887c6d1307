/*
 * Hook that lets a caller restyle or fill data select list cells, given the data table and the
 * cell's position.
 */
package com.welritor.erp.library.ui.components;

import com.welritor.rcp.RCPDataTable;

public interface DataSelectCustomDelegate {

    /**
     * Called after each main list cell's default binding; position is the list position.
     */
    void onCustomCell(DataSelectCell cell, RCPDataTable dataTable, int position);
}
