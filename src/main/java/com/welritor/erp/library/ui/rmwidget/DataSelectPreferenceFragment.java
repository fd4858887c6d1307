/*
 * Data-select fragment, built on DataSelectBaseFragment, with the search box and the bottom bar
 * shown. Its request carries INPUTINFO, DATASELECTTYPE from the dataselect_type argument, and
 * QUOTECOLUMNS, which is the dataselect_quote_columns bundle turned into a map and serialized with
 * Gson. Pages after the first also carry SELECTFLAG, which is read from a non-empty loaded table's
 * extended properties whenever checkEmptyResult runs.
 */
package com.welritor.erp.library.ui.rmwidget;

import android.os.Bundle;

import com.welritor.erp.library.utils.JsonUtils;
import com.welritor.rcp.RCPDataTable;

import java.util.HashMap;

public class DataSelectPreferenceFragment extends DataSelectBaseFragment {

    private HashMap<String, String> quoteColumns;
    private String dataSelectType;
    private String selectFlag;


    public DataSelectPreferenceFragment() {
        setScanCodeVisible(true);
        setBottomBarVisible(true);
    }

    private void searchAll() {
        RCPDataTable table = getTable();
        if (table != null && table.RowsCount() > 0) {
            selectFlag = table.GetExtendedPropertity("SELECTFLAG");
        }
    }

    @Override
    protected void fillRequestParams(int page, HashMap<String, Object> requestMap) {
        if (page > 1) {
            requestMap.put("SELECTFLAG", selectFlag);
        }
        requestMap.put("INPUTINFO", this.inputInfo);
        requestMap.put("DATASELECTTYPE", dataSelectType);
        com.google.gson.Gson gson = new com.google.gson.Gson();
        String quoteColumnsJson = gson.toJson(quoteColumns);
        requestMap.put("QUOTECOLUMNS", quoteColumnsJson);
    }

    @Override
    protected void readArguments(Bundle args) {
        super.readArguments(args);
        dataSelectType = args.getString("dataselect_type");
        quoteColumns = JsonUtils.bundleToMap(args.getBundle("dataselect_quote_columns"));
    }

    @Override
    protected void checkEmptyResult(int page) {
        searchAll();
        super.checkEmptyResult(page);
    }
}
