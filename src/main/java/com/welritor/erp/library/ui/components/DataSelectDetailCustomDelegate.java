/*
 * Hook run after each detail cell is filled, to restyle it by row and column.
 */
package com.welritor.erp.library.ui.components;

import com.welritor.rcp.RCPDataTable;
import com.welritor.erp.library.ui.cells.CaptionValueCell;

public interface DataSelectDetailCustomDelegate {

    void onCustomCell(CaptionValueCell view, RCPDataTable dataTable, int row, int col);

}
