/*
 * A data-select dialog with the scan bar and quick-search buttons enabled. Each request sends the
 * typed INPUTINFO, the dataselect_type argument as DATASELECTTYPE, and the quote-columns bundle as
 * a JSON string. For page 2 and later it also sends SELECTFLAG from the earlier page.
 */
package com.welritor.erp.library.ui.DataSelect;

import android.os.Bundle;

import com.google.gson.Gson;
import com.welritor.rcp.RCPDataTable;
import com.welritor.erp.library.utils.JsonUtils;

import java.util.HashMap;

public class DataSelectPreferenceFragment extends DataSelectBaseFragment {
    private String selectFlag;
    private String dataSelectType;
    private HashMap<String, String> quoteColumns;

    public DataSelectPreferenceFragment() {
        setScanEnabled(true);
        setBottomBarEnabled(true);
    }

    /**
     * Takes SELECTFLAG from the displayed table after each page loads. A null or empty table keeps
     * the earlier value, which the next page request then sends.
     */
    private void searchAll() {
        RCPDataTable table = getTable();
        if ((table != null) && (table.RowsCount() > 0)) {
            selectFlag = table.GetExtendedPropertity("SELECTFLAG");
        }
    }

    @Override
    protected void fillQueryParams(int page, HashMap<String, Object> queryParams) {
        if (page > 1) {
            queryParams.put("SELECTFLAG", selectFlag);
        }
        queryParams.put("INPUTINFO", inputInfo);
        queryParams.put("DATASELECTTYPE", dataSelectType);
        // The map is serialised with Gson on every request; for example, a single entry A→B is
        // sent as {"A":"B"}.
        queryParams.put("QUOTECOLUMNS", new Gson().toJson(quoteColumns));
    }

    @Override
    protected void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        dataSelectType = arguments.getString("dataselect_type");
        quoteColumns = JsonUtils.fromBundle(arguments.getBundle("dataselect_quote_columns"));
    }

    @Override
    protected void onPageLoaded(int page) {
        searchAll();
        super.onPageLoaded(page);
    }
}
