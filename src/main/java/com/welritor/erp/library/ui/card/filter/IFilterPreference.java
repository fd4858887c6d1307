/*
 * Contract for filter rows, letting a filter screen check, label and collect each row's value
 * without knowing the row type.
 */
package com.welritor.erp.library.ui.card.filter;

import com.welritor.erp.library.model.FilterValue;

/**
 * A preference that contributes one value to a filter: it checks the value, names it and hands it
 * out as a FilterValue.
 */
public interface IFilterPreference {
    boolean checkValueSafe();

    String getFilterCaption();

    String getFilterKey();

    int getFilterType();

    FilterValue getFilterValue();

    void setFilterDefaultValue(String value);
}
