/*
 * Turns a bracketed filter expression into FilterConfigItem records, builds one preference per
 * record on a card preference screen, and later validates and reads those preferences back by key.
 * bindFilter is the entry point: it records the source code, parses the expression with
 * parseFilterItems and parseFilterItem, then builds the widgets with addPreferences.
 * checkAllValues and getFilterValues walk the stored filterItems in expression order and look each
 * key up through the shared CardPreferenceManager, so they yield nothing until bindFilter has
 * parsed successfully.
 */
package com.welritor.erp.library.ui.bill.filter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.welritor.erp.library.model.FilterValue;
import com.welritor.erp.library.ui.bill.PeriodType;
import com.welritor.erp.library.ui.card.CardPreference;
import com.welritor.erp.library.ui.card.CardPreferenceCategory;
import com.welritor.erp.library.ui.card.CardPreferenceManager;
import com.welritor.erp.library.ui.card.CardPreferenceScreen;
import com.welritor.erp.library.ui.card.filter.FilterDataSelectPreference;
import com.welritor.erp.library.ui.card.filter.FilterDatePreference;
import com.welritor.erp.library.ui.card.filter.IFilterPreference;
import com.welritor.erp.library.utils.MessageDialogs;
import com.welritor.rcp.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BillFilterManager {

    /**
     * Null until a parse succeeds; holds only top-level items, so date-range children are reached
     * through their parent preference.
     */
    private List<FilterConfigItem> filterItems;

    private String billTemplateType;

    private PeriodType listener;

    private String sourceCode;

    private CardPreferenceManager preferenceManager;

    public BillFilterManager(CardPreferenceManager preferenceManager) {
        this.preferenceManager = preferenceManager;
    }

    /**
     * Chooses a widget by item type: 0 single date, 1 date range, 2 format, 4 data select, and
     * anything else text input. Example: type 3 falls to the default case.
     */
    private void addPreferences(CardPreferenceScreen preferenceScreen, List<FilterConfigItem> items) {
        Context context = preferenceManager.getContext();

        for (FilterConfigItem item : items) {
            switch (item.type) {
                case 0: {
                    FilterSingleDatePreference singleDatePreference = new FilterSingleDatePreference(context);
                    singleDatePreference.setTitle(item.title);
                    singleDatePreference.setKey(item.key);
                    preferenceScreen.addPreference(singleDatePreference);
                }
                break;
                case 1: {
                    CardPreferenceCategory category=new CardPreferenceCategory(context);
                    category.setTitle(item.title);
                    // Type 1 produces a category keyed key_group that holds the range selector and
                    // its two date pickers together.
                    category.setKey(item.key + "_group");
                    preferenceScreen.addPreference(category);

                    FilterDateRangePreference rangePreference = new FilterDateRangePreference(context);
                    rangePreference.setTitle(item.title);
                    rangePreference.setKey(item.key);
                    // item.data is always null for type 1 (see parseFilterItem), so the range
                    // selector gets its default option list.
                    rangePreference.bindData(item.data);
                    category.addPreference(rangePreference);

                    // Children 0 and 1 are the _begin and _end items added by parseFilterItem;
                    // their keys are what FilterDateRangePreference looks up.
                    FilterConfigItem nodeStart = item.children.get(0);
                    FilterDatePreference datePreferenceStart = new FilterDatePreference(context);
                    datePreferenceStart.setTitle(nodeStart.title);
                    datePreferenceStart.setKey(nodeStart.key);
                    category.addPreference(datePreferenceStart);

                    FilterConfigItem nodeEnd = item.children.get(1);
                    FilterDatePreference datePreferenceEnd = new FilterDatePreference(context);
                    datePreferenceEnd.setTitle(nodeEnd.title);
                    datePreferenceEnd.setKey(nodeEnd.key);
                    category.addPreference(datePreferenceEnd);
                }
                break;
                case 2: {
                    FilterFormatPreference formatPreference = new FilterFormatPreference(context);
                    formatPreference.setTitle(item.title);
                    formatPreference.setKey(item.key);
                    formatPreference.bindData(item.data);
                    preferenceScreen.addPreference(formatPreference);
                }
                break;
                case 4: {
                    // Needs the hosting activity, and supplies its support fragment manager
                    // through the delegate when the select dialog asks for it.
                    BillDataSelectPreference dateSelectPreference = new BillDataSelectPreference(preferenceManager.getActivity(), new FilterDataSelectPreference.FilterDataSelectDelegate() {
                        @Override
                        public FragmentManager getFragmentManager() {
                            return preferenceManager.getActivity().getSupportFragmentManager();
                        }
                    });
                    dateSelectPreference.setTitle(item.title);
                    dateSelectPreference.setKey(item.key);
                    dateSelectPreference.setDataSelectType(item.data);
                    preferenceScreen.addPreference(dateSelectPreference);
                }
                break;
                default: {
                    FilterTextInputPreference textInputPreference = new FilterTextInputPreference(context);
                    textInputPreference.setTitle(item.title);
                    textInputPreference.setKey(item.key);
                    textInputPreference.setDialogTitle(item.title);
                    preferenceScreen.addPreference(textInputPreference);
                }
                break;
            }
        }
    }

    /**
     * Each [..] group is one item, matched lazily so the nearest closing bracket ends it. Example:
     * "[a,Name,3][d,Date,1]" yields a text item a and a date range d; text outside brackets is
     * ignored, and no brackets yields an empty list.
     */
    private List<FilterConfigItem> parseFilterItems(String express) {
        List<FilterConfigItem> items = new ArrayList<FilterConfigItem>();

        String pattern = "\\[(.*?)\\]";
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(express);
        while (m.find()) {
            String item = m.group(1);
            items.add(parseFilterItem(item));
        }

        return items;
    }

    /**
     * Splits on commas into key, title, type and an optional fourth data field. Example:
     * "k,Amount,2,x" gives type 2 with data x; "k,Amount" throws an index error and "k,Amount,t" a
     * NumberFormatException, both caught in bindFilter, as is the NullPointerException for "[]".
     */
    private FilterConfigItem parseFilterItem(String item) {
        if (TextUtils.isEmpty(item)) {
            throw new NullPointerException("过滤配置项为空");
        }
        String[] result = item.split(",");
        String key = result[0];
        String name = result[1];
        int type = Integer.parseInt(result[2]);
        FilterConfigItem filterItem;
        // Date ranges ignore any fourth field and always get two type 0 children, key_begin and
        // key_end.
        if (type == 1) {
            filterItem = FilterConfigItem.create(key, name, type, null);
            filterItem.addChild(FilterConfigItem.create(key + "_begin", "起始日期", 0, null));
            filterItem.addChild(FilterConfigItem.create(key + "_end", "结束日期", 0, null));
        } else {
            String value = result.length >= 4 ? result[3] : null;
            filterItem = FilterConfigItem.create(key, name, type, value);
        }

        return filterItem;
    }

    protected Context getContext() {
        return preferenceManager.getContext();
    }

    protected CardPreference findPreference(String key) {
        return preferenceManager.findPreference(key);
    }

    public String getSourceCode() {
        return sourceCode;
    }

    protected void setSourceCode(String sourceCode) {
        this.sourceCode = sourceCode;
    }

    public String getBillTemplateType() {
        return billTemplateType;
    }

    public PeriodType getListener() {
        return listener;
    }

    // 0: filters built, 1: no filter expression, 2: no source code or building failed
    public int bindFilter(CardPreferenceScreen preferenceScreen, String sourceCode, String title, String filtersExpress) {
        // An empty source code leaves status 2 without parsing anything.
        int status = 2;
        setSourceCode(sourceCode);
        if (!StringHelper.isNullOrEmpty(sourceCode)) {
            if (StringHelper.isNullOrEmpty(filtersExpress)) {
                status = 1;
            } else {
                try {
                    // filterItems is assigned before preferences are added, so if addPreferences
                    // throws partway the list is kept and the preferences already added stay on
                    // the screen.
                    filterItems = parseFilterItems(filtersExpress);
                    addPreferences(preferenceScreen, filterItems);
                    status = 0;
                } catch (Exception e) {
                    // Any parse or build failure is shown as a toast of the exception text, and
                    // the status stays 2.
                    MessageDialogs.showShortToastMessage(getContext(), e.toString());
                }
            }
        }

        return status;
    }

    /**
     * A missing preference or one that does not implement IFilterPreference is skipped; with
     * nothing bound the result is true.
     */
    public boolean checkAllValues() {
        if (filterItems != null) {
            for (FilterConfigItem item : filterItems) {
                CardPreference preference = findPreference(item.key);
                if (preference instanceof IFilterPreference && !((IFilterPreference) preference).checkValueSafe()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * One value per bound top-level preference, in expression order; a range contributes a single
     * value that carries its begin and end dates.
     */
    public List<FilterValue> getFilterValues() {
        List<FilterValue> values=new ArrayList<>();
        if (filterItems != null) {
            for (FilterConfigItem item : filterItems) {
                CardPreference preference = findPreference(item.key);
                if (preference instanceof IFilterPreference) {
                    values.add(((IFilterPreference) preference).getFilterValue());
                }
            }
        }
        return values;
    }
}
