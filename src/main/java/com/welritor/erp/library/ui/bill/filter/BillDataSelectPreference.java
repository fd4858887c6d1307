/*
 * Adds no behaviour: the context and FilterDataSelectDelegate go straight to
 * FilterDataSelectPreference.
 */
package com.welritor.erp.library.ui.bill.filter;

import android.content.Context;

import com.welritor.erp.library.ui.card.filter.FilterDataSelectPreference;

/**
 * Filter type 4: a value picked from a bill data select.
 */
public class BillDataSelectPreference extends FilterDataSelectPreference {
    public BillDataSelectPreference(Context context, FilterDataSelectDelegate delegate) {
        super(context, delegate);
    }
}
