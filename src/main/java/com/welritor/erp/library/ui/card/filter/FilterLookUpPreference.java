/*
 * Offers a single-choice filter whose entries are parsed from a text list. The chosen entry is
 * shown as the summary and the row title is mirrored into the dialog title. A value counts as
 * valid only when it matches one of the parsed entries; otherwise a toast asks for a selection.
 */
package com.welritor.erp.library.ui.card.filter;

import android.content.Context;
import android.text.TextUtils;

import com.welritor.erp.library.model.FilterValue;
import com.welritor.erp.library.ui.card.CardListPreference;
import com.welritor.erp.library.utils.DataFormatUtils;
import com.welritor.erp.library.utils.MessageDialogs;

import java.util.ArrayList;
import java.util.List;

public class FilterLookUpPreference extends CardListPreference implements IFilterPreference {

    public FilterLookUpPreference(Context context) {
        super(context);
    }

    /**
     * Each bracketed item is split on commas. Two parts give value and label, so "A,Red" yields
     * value A with label Red. Three parts put the third before the second, so "A,Red,01" yields
     * value A with label "01 - Red". Items with other part counts are skipped, and empty input
     * leaves the current entries untouched. The first entry is selected whenever any exist.
     */
    public void bindData(String data) {
        List<String> entryValues = new ArrayList<>();
        List<String> entryContents = new ArrayList<>();

        if (!TextUtils.isEmpty(data)) {
            List<String> items = DataFormatUtils.extractBracketValues(data);
            for (String item : items) {
                String[] values = item.split(",");
                if (values.length == 2) {
                    entryValues.add(values[0]);
                    entryContents.add(values[1]);
                } else if (values.length == 3) {
                    entryValues.add(values[0]);
                    entryContents.add(String.format("%s - %s", values[2], values[1]));
                }
            }

            setEntries(entryContents.toArray(new CharSequence[0]));
            setEntryValues(entryValues.toArray(new CharSequence[0]));

            if (getEntryValues().length > 0) {
                setValueIndex(0);
            }
        }
    }

    @Override
    public boolean checkValueSafe() {
        boolean result;
        // findIndexOfValue gives a negative index when the value is null or is not among the entry
        // values.
        if (findIndexOfValue(getValue()) < 0) {
            result = false;
            MessageDialogs.showShortToastMessage(getContext(), String.format("%s不能为空,请选择", getTitle()));
        } else {
            result = true;
        }
        return result;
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
        return 2;
    }

    @Override
    public FilterValue getFilterValue() {
        FilterValue filterValue = new FilterValue();
        filterValue.key = getKey();
        filterValue.name = getTitle().toString();
        filterValue.type = getFilterType();
        // Two slots: the stored value first, then the label shown to the user.
        filterValue.value = new String[]{getValue(), getEntry().toString()};
        return filterValue;
    }

    @Override
    public void setFilterDefaultValue(String result) {
        setDefaultValue(result);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        setDialogTitle(title);
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        // Keeps the summary in step with every value change, including the setValueIndex call in
        // bindData.
        setSummary(getEntry());
    }
}
