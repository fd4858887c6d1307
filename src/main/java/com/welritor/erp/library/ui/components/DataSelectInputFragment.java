/*
 * A data-select page whose requests carry the input info, any extra arguments passed in, and,
 * after the first page, the select flag returned earlier. The flag is reread from the main table
 * before each page check, and the old flag is kept when that table is empty.
 */
package com.welritor.erp.library.ui.components;

import android.os.Bundle;

import com.welritor.rcp.RCPDataTable;

import java.util.HashMap;

public class DataSelectInputFragment extends DataSelectBaseFragment {
    public static final String DATASELECT_OTHER = "dataselect_other";

    private Bundle extraArguments;

    private String selectFlag;

    public DataSelectInputFragment() {
        enableInput(false);
        enableBottomBar(true);
    }

    private void searchAll() {
        RCPDataTable mainDataTable = getMainBindData();
        if (mainDataTable != null && mainDataTable.RowsCount() > 0) {
            String flag = mainDataTable.GetExtendedPropertity("SELECTFLAG");
            this.selectFlag = flag;
        }
    }

    @Override
    protected void checkPageData(int currPage) {
        searchAll();
        super.checkPageData(currPage);
    }

    @Override
    protected void formatRequestArgs(int currPage, HashMap<String, Object> argsMap) {
        // Extras are copied after INPUTINFO and SELECTFLAG is put last. So a same-named extra
        // replaces INPUTINFO, but not SELECTFLAG on pages after the first.
        argsMap.put("INPUTINFO", inputInfo);
        if (extraArguments != null) {
            for (String key : extraArguments.keySet()) {
                argsMap.put(key, extraArguments.get(key));
            }
        }
        if (currPage > 1) {
            argsMap.put("SELECTFLAG", selectFlag);
        }
    }

    @Override
    protected void setupArguments(Bundle args) {
        super.setupArguments(args);
        extraArguments = args.getBundle(DATASELECT_OTHER);
    }
}
