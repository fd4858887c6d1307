/*
 * Opens the default data-select screen, set up from the launching intent's extras. onCreate copies
 * the title, cookie key, handler name and query type out of the extras through initData, titles
 * the action bar, and packs those values under the data-select argument keys. With no query type
 * the activity finishes at once with RESULT_CANCELED. Otherwise optional input info, the
 * display-columns flag and a subclass bundle from getOtherArguments are added before
 * showDataSelectDefault.
 */
package com.welritor.erp.library.ui.template;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.erp.library.ui.activity.ERPDataSelectBaseActivity;

public class IndexTemplateActivity extends ERPDataSelectBaseActivity {
    protected String title;
    protected String cookieKey;
    protected String handlerName;
    protected String queryType;

    @Override
    protected boolean onItemSelected(Bundle data) {
        return false;
    }

    @Override
    protected void initData(Bundle bundle){
        title= bundle.getString("ACTIONBAR_TITLE");
        cookieKey =bundle.getString("COOKIEKEY");
        handlerName= bundle.getString("HANDLER_NAME");
        queryType = bundle.getString("QUERYTYPE");
    }
    /**
     * Hook for extra arguments; returning null means no dataselect_other bundle is added.
     */
    protected Bundle getOtherArguments(){
        return  null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must be present, since initData reads them with no null check.
        Bundle bundle=getIntent().getExtras();
        initData(bundle);
        ActionBar actionBar = getMyActionBar();
        actionBar.setTitle(title);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Menu id -1 closes the activity.
                if(id==-1){
                    finish();
                }
            }
        });

        Bundle arguments = new Bundle();
        arguments. putString("datatselect_cookie_key", cookieKey);
        arguments.putString("dataselect_name", title);
        arguments.putString("dataselect_handlername", handlerName);
        if(TextUtils.isEmpty(queryType)){
            finishWithResult(Activity.RESULT_CANCELED, null);
        }else {
            arguments.putString("dataselect_querytype", queryType);
            if(bundle.containsKey("INPUTINFO")){
                // Input info is passed on only when the key exists and its value is not empty.
                String inputInfo=bundle.getString("INPUTINFO","");
                if(!TextUtils.isEmpty(inputInfo)){
                    arguments.putString("dataselect_inputinfo",inputInfo);
                }
            }
            arguments.putBoolean("dataselect_need_display_columns", true);
            Bundle other=getOtherArguments();
            if(other!=null){
                arguments.putBundle("dataselect_other",other);
            }
            showDataSelectDefault(arguments);
        }
    }
}
