/*
 * A paged data-select fragment that carries a page filter forward between requests. On page 1 or
 * lower it reads the PAGEFILTER extended property from the bound table. That value is then sent
 * back with each request for later pages.
 */
package com.welritor.erp.chain.ui.pos;

import com.welritor.rcp.RCPDataTable;
import com.welritor.erp.library.ui.components.DataSelectInputFragment;

import java.util.HashMap;

public class POSGoodsQuickSearchFragment extends DataSelectInputFragment {
    /**
     * Stays null until a check on page 1 or lower sees a table with rows; until then, requests for
     * later pages send null.
     */
    private String pageFilter2;

    public POSGoodsQuickSearchFragment() {
        enableInput(true);
        setIsMultiSelect(false);
        setEnableCancelBtn(false);
        setEnableSelectBtn(false);
    }

    @Override
    protected void checkPageData(int targetPageIndex) {
        // Only pages up to 1 refresh the filter, and an empty or missing table keeps the previous
        // value.
        if (targetPageIndex <= 1) {
            RCPDataTable rcpDataTable = getMainBindData();
            if (rcpDataTable != null && rcpDataTable.RowsCount() > 0) {
                pageFilter2 = rcpDataTable.GetExtendedPropertity("PAGEFILTER");
            }
        }
        super.checkPageData(targetPageIndex);
    }

    @Override
    protected void formatRequestArgs(int targetPageIndex, HashMap<String, Object> args) {
        // The base arguments are built first, so PAGEFILTER is added on top and replaces any key
        // of the same name.
        super.formatRequestArgs(targetPageIndex, args);
        if (targetPageIndex > 1) {
            args.put("PAGEFILTER", pageFilter2);
        }
    }
}
