/*
 * A text filter reporting type 6; BillFilterManager uses it for every config type it does not
 * otherwise handle.
 */
package com.welritor.erp.library.ui.bill.filter;

import android.content.Context;

import com.welritor.erp.library.ui.card.filter.FilterTextPreference;

public class FilterTextInputPreference extends FilterTextPreference {

    public FilterTextInputPreference(Context context) {
        super(context);
    }

    @Override
    public int getFilterType() {
        return 6;
    }
}
