/*
 * A customer list whose contents setCustomers replaces in full. Null or empty input shows the base
 * class's placeholder row.
 */
package com.welritor.erp.chain.ui.adapter;

import android.content.Context;

import com.welritor.erp.chain.db.entity.PosCustomerEntity;

import java.util.List;

public class PosCustomerAdapter extends PosCustomerBaseAdapter {
    public PosCustomerAdapter(Context context) {
        super(context);
    }

    public void setCustomers(List<PosCustomerEntity> customers) {
        this.customers.clear();
        if (customers != null && customers.size() > 0) {
            this.customers.addAll(customers);
        }
        notifyDataSetChanged();
    }
}
