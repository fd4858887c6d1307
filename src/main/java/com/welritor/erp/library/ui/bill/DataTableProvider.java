/*
 * Returns an RCPDataTable for a given field code on request.
 */
package com.welritor.erp.library.ui.bill;

import com.welritor.rcp.RCPDataTable;

public interface DataTableProvider {
    RCPDataTable fetchTable(String fieldCode);
}
