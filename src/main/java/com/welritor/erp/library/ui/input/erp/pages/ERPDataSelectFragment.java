/*
 * Data-selection fragment that adds lookup arguments to each request. setupArguments keeps the
 * select type and quote columns from the arguments bundle. checkPageData refreshes the select flag
 * from the bound table before the base check runs. formatRequestArgs then writes these, together
 * with the user input, into the request map.
 */
package com.welritor.erp.library.ui.input.erp.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.welritor.android.io.json.JacksonMapper;
import com.welritor.android.log.FileLog;
import com.welritor.rcp.RCPDataTable;
import com.welritor.erp.library.ui.components.DataSelectBaseFragment;
import com.welritor.erp.library.utils.JsonUtils;

import java.util.HashMap;

public class ERPDataSelectFragment extends DataSelectBaseFragment {

    private String selectFlag;
    private String dataSelectType;
    private HashMap<String, String> quoteColumns;

    public ERPDataSelectFragment() {
        enableInput(true);
        enableBottomBar(true);
    }

    @Override
    protected void formatRequestArgs(int id, HashMap<String, Object> objectHashMap) {
        // SELECTFLAG is sent only with request ids above 1, using the flag last read by
        // loadSelectFlag.
        if (id > 1) {
            objectHashMap.put("SELECTFLAG", selectFlag);
        }
        objectHashMap.put("INPUTINFO", inputInfo);
        objectHashMap.put("DATASELECTTYPE", dataSelectType);
        String quotesJSON;
        try {
            quotesJSON = JacksonMapper.getInstance().writeValueAsString(quoteColumns);
        } catch (JsonProcessingException e) {
            // On a serialization failure the request still goes out with an empty QUOTECOLUMNS
            // string, and the error is logged.
            quotesJSON = "";
            FileLog.e(e);
        }
        objectHashMap.put("QUOTECOLUMNS", quotesJSON);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void setupArguments(Bundle arguments) {
        super.setupArguments(arguments);
        dataSelectType = arguments.getString("dataselect_type");
        Bundle quotes = arguments.getBundle("dataselect_quote_columns");
        // JsonUtils turns the quote-column bundle into a string map, which formatRequestArgs later
        // sends as JSON.
        this.quoteColumns = JsonUtils.parseStringMap(quotes);
    }

    @Override
    protected void checkPageData(int id) {
        loadSelectFlag();
        super.checkPageData(id);
    }

    private void loadSelectFlag() {
        RCPDataTable table = getMainBindData();
        // With no table or no rows, the previous flag is kept.
        if (table != null && table.RowsCount() > 0) {
            selectFlag = table.GetExtendedPropertity("SELECTFLAG");
        }
    }
}
