/*
 * Whole-number variant of FilterNumberPreference; the constructor sets zero decimal places before
 * any caller can change them.
 */
package com.welritor.erp.library.ui.card.filter;

import android.content.Context;

/**
 * Number filter without decimal places unless setDecimalPlace allows some.
 */
public class FilterIntPreference extends FilterNumberPreference {

    public FilterIntPreference(Context context) {
        super(context);
        setDecimalPlace(0);
    }
}
