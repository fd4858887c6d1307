/*
 * A date-range filter selector that drives two sibling date pickers keyed by its own key plus
 * _begin and _end, which BillFilterManager creates in the same category. Picking option "0"
 * enables both pickers set to today, while any other option disables and clears them; validation
 * and the exported value both read those pickers back.
 */
package com.welritor.erp.library.ui.bill.filter;

import android.content.Context;
import android.text.TextUtils;

import com.welritor.erp.library.model.FilterValue;
import com.welritor.erp.library.ui.card.CardPreference;
import com.welritor.erp.library.ui.card.CardPreferenceManager;
import com.welritor.erp.library.ui.card.filter.FilterDatePreference;
import com.welritor.erp.library.ui.card.filter.FilterLookUpPreference;
import com.welritor.erp.library.utils.MessageDialogs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FilterDateRangePreference extends FilterLookUpPreference {

    public FilterDateRangePreference(Context context) {
        super(context);
        // Returning true accepts every change; the pickers are only touched when both are found,
        // so a range without its siblings still changes value.
        setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(CardPreference preference, Object newValue) {
                CardPreferenceManager preferenceManager = getCardPreferenceManager();
                if (preferenceManager != null) {
                    String value = newValue.toString();
                    FilterDatePreference start = (FilterDatePreference) getCardPreferenceManager().findPreference(preference.getKey() + "_begin");
                    FilterDatePreference end = (FilterDatePreference) preferenceManager.findPreference(preference.getKey() + "_end");
                    if (start != null && end != null) {
                        // Only the value "0", the custom entry per the check below, lets the user
                        // edit the dates; every other option leaves them cleared and disabled.
                        boolean enable = TextUtils.equals("0", value);
                        start.setEnabled(enable);
                        end.setEnabled(enable);
                        if (TextUtils.equals("0", value)) {
                            Date today = new Date(System.currentTimeMillis());
                            start.setFilterValue(today);
                            end.setFilterValue(today);
                        } else {
                            start.setFilterValue(null);
                            end.setFilterValue(null);
                        }
                    }
                }
                return true;
            }
        });
    }

    private String getBeginValue() {
        // Requires the _begin picker to be registered with the same attached manager.
        FilterDatePreference pre = (FilterDatePreference) getCardPreferenceManager().findPreference(getKey() + "_begin");
        return pre.getValue();
    }

    private String getEndValue() {
        FilterDatePreference pre = (FilterDatePreference) getCardPreferenceManager().findPreference(getKey() + "_end");
        return pre.getValue();
    }

    @Override
    public void bindData(String data) {
        if (TextUtils.isEmpty(data)) {
            // With no data, six options are used with value 0 first, so the custom entry sits at
            // index 0 as checkValueSafe expects.
            data = "[0,自定义][1,今天][2,本周][3,本月][4,本年][5,全部]";
        }
        super.bindData(data);
    }

    @Override
    public boolean checkValueSafe() {
        boolean res = false;
        // An index below 0 means no listed option is selected.
        int index = findIndexOfValue(getValue());
        if (index < 0) {
            MessageDialogs.showShortToastMessage(getContext(), String.format("%s不能为空", getTitle()));
        } else {
            //自定义情况下检查起始日期不晚于结束日期
            if (index == 0) {
                // Position 0 is tested rather than the value "0", so this holds only when the
                // custom option comes first. Dates are read as yyyy-MM-dd; if either fails to
                // parse, the comparison is skipped and the value passes, while a begin one day
                // after the end is rejected with a toast.
                String begin = getBeginValue();
                String end = getEndValue();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                Date d_begin = null;
                Date d_end = null;
                try {
                    d_begin = format.parse(begin);
                    d_end = format.parse(end);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (d_begin != null && d_end != null) {
                    if (d_begin.after(d_end)) {
                        MessageDialogs.showShortToastMessage(getContext(), String.format("%s不符合，起始日期不能晚于结束日期", getTitle()));
                        return false;
                    }
                }
            }
            res = true;
        }

        return res;
    }

    @Override
    public int getFilterType() {
        return 1;
    }

    @Override
    public FilterValue getFilterValue() {
        FilterValue filterValue = new FilterValue();
        filterValue.key = getKey();
        filterValue.name = getTitle().toString();
        filterValue.type = getFilterType();
        // Four entries: selected value, its display text, begin date and end date; the dates are
        // cleared for non-custom options by the change listener.
        filterValue.value = new String[]{getValue(), getEntry().toString(), getBeginValue(), getEndValue()};
        return filterValue;
    }
}
