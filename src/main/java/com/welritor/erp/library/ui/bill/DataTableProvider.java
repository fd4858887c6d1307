package com.welritor.erp.library.ui.bill;

import com.welritor.android.network.core.RCPDataTable;

/**
 * Supplies an RCPDataTable for the given field code.
 */
public interface DataTableProvider {
    RCPDataTable fetchTable(String fieldCode);
}
