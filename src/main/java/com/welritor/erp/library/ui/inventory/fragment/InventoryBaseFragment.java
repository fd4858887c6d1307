/*
 * Reads the inventory session values (cookie, bill number, device, scope unit, type and method)
 * out of the fragment arguments once in onCreate and keeps them in fields for subclasses.
 * Subclasses then build their request parameter maps from those fields, starting from
 * createParams().
 */
package com.welritor.erp.library.ui.inventory.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import com.welritor.erp.library.ui.base.BaseFragment;

import java.util.HashMap;

public abstract class InventoryBaseFragment extends BaseFragment {
    public String cookie;
    protected String type;
    protected int methodType;
    protected String accountCode;
    protected String accountName;
    protected String billNo;
    protected String deviceCode;

    protected String unitCode;
    protected String unitName;

    /**
     * Requires arguments to be set before onCreate. Every key except cookie falls back to an empty
     * string or 0, so later code can test with TextUtils.isEmpty; a missing cookie stays null.
     */
    protected void loadArguments() {
        Bundle args = getArguments();
        cookie = args.getString("cookie");
        type = args.getString("TYPE", "");
        methodType = args.getInt("METHOD", 0);
        accountCode = args.getString("account_code", "");
        accountName = args.getString("account_name", "");
        billNo = args.getString("BILLNO", "");
        deviceCode = args.getString("DEVICECODE", "");
        unitCode = args.getString("UNIT_CODE", "");
        unitName = args.getString("UNIT_NAME", "");
    }

    /**
     * Returns a new mutable map on each call so callers can add their own keys. PDBILLTYPE is
     * added only for the HEAD type; for example, TYPE HEAD with METHOD 2 gives {PDBILLTYPE=2}, and
     * any other type gives an empty map.
     */
    protected HashMap<String, Object> createParams() {
        HashMap<String, Object> params = new HashMap<>();
        if (TextUtils.equals(type, "HEAD")) {
            params.put("PDBILLTYPE", methodType);
        }
        return params;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadArguments();
    }
}
