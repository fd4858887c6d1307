package com.welritor.erp.chain.ui.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.welritor.rcp.RCPDataTable;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.www.erp.ERPDelegate;
import com.welritor.erp.library.request.AuthenticatedERPProtocol;
import com.welritor.erp.library.request.ERPRequestSender;

import java.util.HashMap;

/**
 * 商品销量搜索
 */
public class POSGoodsSaleSearchActivity extends BaseGoodsSaleActivity {

    /**
     * Sends GetSubSalesGoodsBI to CloudBaseFacade with an empty parameter map. Only an exception
     * gives feedback, as a short toast.
     */
    @Override
    protected void onSearch(String search) {
        HashMap<String, Object> requestParams = new HashMap<>();
        ERPRequestSender.sendRequest(this, AuthenticatedERPProtocol.create("CloudBaseFacade", "GetSubSalesGoodsBI", requestParams), new ERPDelegate<RCPDataTable>() {
            @Override
            public void run(RCPDataTable rcpDataTable, Exception e) {
                if (e != null) {
                    Toast.makeText(POSGoodsSaleSearchActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so any read of it during the base class's creation sees
        // true.
        resultsVisible = true;
        super.onCreate(savedInstanceState);
        ActionBar mActionBar = getMyActionBar();
        mActionBar.setTitle("商品销量搜索");
        mActionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finish();
                }
            }
        });
    }
}
