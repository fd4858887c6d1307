/*
 * Registry of BillItemCallback listeners, created from a Context, that also stores a BillConfig
 * given through setBillConfig; nothing shown here reads that config.
 */
package com.welritor.erp.library.ui.phone;

import android.content.Context;

import com.welritor.erp.library.l.b.ListenerRegistry;
import com.welritor.erp.library.ui.bill.BillConfig;

public class BillItemAdapter extends ListenerRegistry<Object, BillItemCallback> {
    private BillConfig billConfig;

    public BillItemAdapter(Context context) {
        super(context);
    }

    public void setBillConfig(BillConfig billConfig) {
        this.billConfig = billConfig;
    }
}
