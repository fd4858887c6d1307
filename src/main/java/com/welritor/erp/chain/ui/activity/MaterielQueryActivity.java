package com.welritor.erp.chain.ui.activity;

import android.os.Bundle;

import com.welritor.erp.library.ui.template.IndexTemplateActivity;

/**
 * Configures the index template for a materiel query: it sets the handler and query type, reads a
 * code and name from the launch bundle, and passes them back as extra arguments under different
 * keys.
 */
public class MaterielQueryActivity extends IndexTemplateActivity {

    private String queryCode;
    private String queryName;

    @Override
    protected void initData(Bundle bundle) {
        super.initData(bundle);
        this.handlerName = "CloudBaseFacade";
        this.queryType = "MaterielQuery";
        // The bundle must be non-null; absent keys leave the fields null, and null values are then
        // put into the arguments.
        this.queryCode = bundle.getString("QUERY_CODE");
        this.queryName = bundle.getString("QUERY_NAME");
    }

    @Override
    protected Bundle getOtherArguments() {
        Bundle arguments = new Bundle();
        arguments.putString("QUERYCODE", this.queryCode);
        arguments.putString("QUERYNAME", this.queryName);
        return arguments;
    }
}
