/*
 * A date picker that reports filter type 0, the single-date type BillFilterManager creates it for.
 */
package com.welritor.erp.library.ui.bill.filter;

import android.content.Context;

import com.welritor.erp.library.ui.card.filter.FilterDatePreference;

public class FilterSingleDatePreference extends FilterDatePreference {

    public FilterSingleDatePreference(Context context) {
        super(context);
    }

    @Override
    public int getFilterType() {
        return 0;
    }
}
