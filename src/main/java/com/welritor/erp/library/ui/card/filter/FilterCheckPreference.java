/*
 * Check box row that also serves as a filter field. It reports its key, title and checked state as
 * a FilterValue, and its text default checks the box only for "1". Caption and name are read from
 * the title, so a title must be set before either is asked for.
 */
package com.welritor.erp.library.ui.card.filter;

import android.content.Context;
import android.text.TextUtils;

import com.welritor.erp.library.model.FilterValue;
import com.welritor.erp.library.ui.card.CheckBoxCardPreference;

/**
 * Check box filter; its value is "1" when checked and "0" otherwise.
 */
public class FilterCheckPreference extends CheckBoxCardPreference implements IFilterPreference {

    public FilterCheckPreference(Context context) {
        super(context);
    }

    @Override
    public boolean checkValueSafe() {
        // Either state is a valid filter value, so the check always passes.
        return true;
    }

    @Override
    public String getFilterCaption() {
        return getTitle().toString();
    }

    @Override
    public String getFilterKey() {
        return getKey();
    }

    /**
     * Type 3 is sent to the server as field mode "3".
     */
    @Override
    public int getFilterType() {
        return 3;
    }

    @Override
    public FilterValue getFilterValue() {
        FilterValue filterValue = new FilterValue();
        filterValue.key = getKey();
        filterValue.name = getTitle().toString();
        filterValue.type = getFilterType();
        // The value array always has exactly one element.
        filterValue.value = new String[]{isChecked() ? "1" : "0"};
        return filterValue;
    }

    /**
     * Only "1" checks the box.
     */
    @Override
    public void setFilterDefaultValue(String value) {
        // Example: "1" checks the box; "0", "true", null or any other text clears it.
        setChecked(TextUtils.equals("1", value));
    }
}
