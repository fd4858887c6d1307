/*
 * Text filter that keeps its value as the edit-text preference's text and reports it as a
 * single-element FilterValue. Any text is accepted, and a default from setFilterDefaultValue also
 * becomes the summary shown in the row.
 */
package com.welritor.erp.library.ui.card.filter;

import android.content.Context;

import com.welritor.erp.library.model.FilterValue;
import com.welritor.erp.library.ui.card.CardEditTextPreference;

/**
 * Free text filter edited in a dialog.
 */
public class FilterTextPreference extends CardEditTextPreference implements IFilterPreference {

    public FilterTextPreference(Context context) {
        super(context);
    }

    @Override
    public boolean checkValueSafe() {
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

    @Override
    public int getFilterType() {
        return 0;
    }

    /**
     * An unset text is sent as "".
     */
    @Override
    public FilterValue getFilterValue() {
        FilterValue filterValue = new FilterValue();
        filterValue.key = getKey();
        filterValue.name = getTitle().toString();
        filterValue.type = getFilterType();
        filterValue.value = new String[]{getText() == null ? "" : getText()};
        return filterValue;
    }

    @Override
    public void setFilterDefaultValue(String value) {
        // null is accepted; it leaves the summary empty, which hides the summary line.
        setText(value);
    }
}
