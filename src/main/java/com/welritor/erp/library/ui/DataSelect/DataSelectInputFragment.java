/*
 * A data-select dialog without the scan bar, driven by its arguments. Each request sends INPUTINFO
 * plus every entry of the optional dataselect_other bundle; for page 2 and later it also sends the
 * SELECTFLAG that the server returned with the earlier page.
 */
package com.welritor.erp.library.ui.DataSelect;

import android.os.Bundle;

import com.welritor.rcp.RCPDataTable;

import java.util.HashMap;

public class DataSelectInputFragment extends DataSelectBaseFragment {
    private String selectFlag;
    private Bundle otherArgs;

    public DataSelectInputFragment() {
        setScanEnabled(false);
        setBottomBarEnabled(true);
    }

    /**
     * Copies SELECTFLAG from the table the list holds after each load, so the next page request
     * can echo it back. An empty or missing table keeps the previous value.
     */
    private void searchAll() {
        RCPDataTable table = getTable();
        if ((table != null) && (table.RowsCount() > 0)) {
            selectFlag = table.GetExtendedPropertity("SELECTFLAG");
        }
    }

    @Override
    protected void fillQueryParams(int page, HashMap<String, Object> queryParams) {
        queryParams.put("INPUTINFO", inputInfo);
        if (otherArgs != null) {
            // Extra arguments are put after INPUTINFO, so a key with the same name replaces it.
            for (String key : otherArgs.keySet()) {
                queryParams.put(key, otherArgs.get(key));
            }
        }
        if (page > 1) {
            queryParams.put("SELECTFLAG", selectFlag);
        }
    }

    @Override
    protected void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        otherArgs = arguments.getBundle("dataselect_other");
    }

    @Override
    protected void onPageLoaded(int page) {
        // The flag is captured before super runs, because super may close the dialog or
        // auto-select a row.
        searchAll();
        super.onPageLoaded(page);
    }
}
