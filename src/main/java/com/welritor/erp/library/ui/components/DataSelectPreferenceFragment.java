/*
 * Data select dialog with an input box and a bottom bar, which adds its own fields to every page
 * request. Before each page is checked it reads SELECTFLAG from the current main table. Later page
 * requests send that flag back, along with the input text, the select type and the quote columns
 * taken from the fragment's arguments.
 */
package com.welritor.erp.library.ui.components;

import android.os.Bundle;

import com.google.gson.Gson;
import com.welritor.erp.library.utils.JsonUtils;
import com.welritor.rcp.RCPDataTable;

import java.util.HashMap;

/**
 * Selection dialog with search input and a bottom bar. Quote columns are sent to the server as JSON.
 */
public class DataSelectPreferenceFragment extends DataSelectBaseFragment {

    private HashMap<String, String> quoteColumns;
    private String dataSelectType;
    private String selectFlag;

    public DataSelectPreferenceFragment() {
        enableInput(true);
        enableBottomBar(true);
    }

    /**
     * Keeps SELECTFLAG from the latest non-empty table for the requests of later pages.
     */
    private void searchAll() {
        RCPDataTable table = getMainBindData();
        if (table != null && table.RowsCount() > 0) {
            // An empty or missing table keeps the earlier flag.
            selectFlag = table.GetExtendedPropertity("SELECTFLAG");
        }
    }

    @Override
    protected void formatRequestArgs(int page, HashMap<String, Object> args) {
        // Page 1 is sent without SELECTFLAG.
        if (page > 1) {
            // Until a non-empty table has been seen, selectFlag is null and is put into the
            // arguments as null.
            args.put("SELECTFLAG", selectFlag);
        }
        args.put("INPUTINFO", inputInfo);
        args.put("DATASELECTTYPE", dataSelectType);
        // Gson turns a null map into the string "null".
        args.put("QUOTECOLUMNS", new Gson().toJson(quoteColumns));
    }

    @Override
    protected void setupArguments(Bundle args) {
        super.setupArguments(args);
        dataSelectType = args.getString("dataselect_type");
        // The quote columns arrive in the arguments as a Bundle and are turned into a map here for
        // JSON encoding.
        quoteColumns = JsonUtils.bundleToMap(args.getBundle("dataselect_quote_columns"));
    }

    @Override
    protected void checkPageData(int page) {
        // The flag is refreshed before the base class handles the page, so the value kept for the
        // next request comes from the latest data.
        searchAll();
        super.checkPageData(page);
    }
}
