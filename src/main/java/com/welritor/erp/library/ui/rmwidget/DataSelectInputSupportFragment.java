/*
 * Data-select fragment for an input-based query, with the search box hidden and the bottom bar
 * shown. Each request carries INPUTINFO, every entry of the dataselect_other argument bundle, and,
 * for pages after the first, SELECTFLAG. That value is taken from the loaded table's extended
 * properties whenever checkEmptyResult runs, which is after the first page arrives.
 */
package com.welritor.erp.library.ui.rmwidget;

import android.os.Bundle;

import com.welritor.rcp.RCPDataTable;

import java.util.HashMap;
import java.util.Set;

public class DataSelectInputSupportFragment extends DataSelectBaseSupportFragment {
    private Bundle otherArgs;
    private String selectFlag;

    public DataSelectInputSupportFragment() {
        setScanCodeVisible(false);
        setBottomBarVisible(true);
    }

    private void searchAll() {
        RCPDataTable table = getTable();
        if (table != null && table.RowsCount() > 0) {
            selectFlag = table.GetExtendedPropertity("SELECTFLAG");
        }
    }

    @Override
    protected void fillQueryParams(int page, HashMap<String, Object> requestMap) {
        requestMap.put("INPUTINFO", inputInfo);
        if (otherArgs != null) {
            Set<String> keySet = otherArgs.keySet();
            // These entries go in after PAGE and INPUTINFO, so a matching key replaces those
            // values.
            for (String key : keySet) {
                Object item = otherArgs.get(key);
                requestMap.put(key, item);
            }
        }
        if (page > 1) {
            requestMap.put("SELECTFLAG", selectFlag);
        }
    }

    @Override
    protected void readArguments(Bundle args) {
        super.readArguments(args);
        this.otherArgs = args.getBundle("dataselect_other");
    }

    @Override
    protected void checkEmptyResult(int page) {
        searchAll();
        super.checkEmptyResult(page);
    }
}
