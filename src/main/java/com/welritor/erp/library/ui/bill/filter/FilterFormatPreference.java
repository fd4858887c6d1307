/*
 * Adds no behaviour of its own; the lookup choice comes entirely from FilterLookUpPreference,
 * built from the context.
 */
package com.welritor.erp.library.ui.bill.filter;

import android.content.Context;

import com.welritor.erp.library.ui.card.filter.FilterLookUpPreference;

/**
 * Filter type 2: a choice among the "[value,label]" formats of the filter's data.
 */
public class FilterFormatPreference extends FilterLookUpPreference {
    public FilterFormatPreference(Context context) {
        super(context);
    }
}
