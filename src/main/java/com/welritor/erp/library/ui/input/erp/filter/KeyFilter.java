/*
 * Builds the basic-condition section from an RCPDataTable, with one filter item per row, and
 * converts every item's FilterValue back into a FilterField. An optional date-range mode replaces
 * the start and end date rows with a period chooser followed by both date items. The chooser then
 * drives those two dates through a listener.
 */
package com.welritor.erp.library.ui.input.erp.filter;

import android.content.Context;
import android.text.TextUtils;

import com.welritor.rcp.RCPDataTable;
import com.welritor.erp.library.bi.DateRangeUtils;
import com.welritor.erp.library.model.FilterField;
import com.welritor.erp.library.model.FilterValue;
import com.welritor.erp.library.ui.input.erp.fields.InputField;
import com.welritor.erp.library.ui.input.erp.fields.PeriodField;
import com.welritor.erp.library.ui.input.erp.pages.PageSource;
import com.welritor.erp.library.common.CellFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class KeyFilter extends FilterAdapter {
    /**
     * Read by buildDateRange from inside the constructor; while it is false, no period item is
     * built.
     */
    private boolean dateRangeEnabled = false;

    public KeyFilter(Context context, String key, RCPDataTable keyFilterTable) {
        super(context, key);
        this.setName("KEYFIELD");
        this.setTitle("基础条件");

        // A null or empty table leaves the section with no items.
        int count = keyFilterTable == null ? 0 : keyFilterTable.RowsCount();
        if (count > 0) {
            PeriodField dateRangeItem = buildDateRange(context, keyFilterTable);
            String uuid;
            for (int i = 0; i < count; i++) {
                uuid = CellFormatter.getCellString(keyFilterTable, i, "FTEXT");
                // Rows for which the period item reports isRangeMarker are skipped; when there is
                // no period item, every row becomes an item through createItem.
                if (!(dateRangeItem != null && dateRangeItem.isRangeMarker(uuid))) {
                    addItem(createItem(new InputField(keyFilterTable, i)));
                }
            }
        }
    }

    private FilterField toFilterField(FilterValue value) {
        FilterField field;
        // Maps FilterValue.type to a field kind: 0 gives "2", 3 gives "3" and anything else gives
        // "0". Only value[0] is sent, so value must hold at least one entry.
        if (value.type == 0) {
            field = new FilterField(value.key, "2", value.value[0]);
        } else if (value.type == 3) {
            field = new FilterField(value.key, "3", value.value[0]);
        } else {
            field = new FilterField(value.key, "0", value.value[0]);
        }
        return field;
    }

    protected PeriodField buildDateRange(Context context, RCPDataTable keyFilterTable) {
        if (dateRangeEnabled) {
            int count = keyFilterTable.RowsCount();
            // start date position
            int startDateIndex = -1;
            // end date position
            int endDateIndex = -1;
            String uuid;
            // Records the row indexes of the start and end date rows; the early break is checked
            // only on rows that match neither name, after both have been found.
            for (int i = 0; i < count; i++) {
                uuid = CellFormatter.getCellString(keyFilterTable, i, "FTEXT");

                if (TextUtils.equals(uuid, "[起始日期]")) {
                    startDateIndex = i;
                } else if (TextUtils.equals(uuid, "[结束日期]")) {
                    endDateIndex = i;
                } else if (startDateIndex != -1 && endDateIndex != -1) {
                    break;
                }
            }

            // build period item, & add items
            if (startDateIndex != -1 && endDateIndex != -1) {
                PeriodField dateRangeItem = new PeriodField();
                dateRangeItem.setKey("BI_SPECIAL_DATE");
                dateRangeItem.setName("日期间隔");
                addItem(createDateIntervalItem(dateRangeItem));

                InputField startDateItem = new InputField(keyFilterTable, startDateIndex);
                startDateItem.setKey("[起始日期]");
                addItem(createItem(startDateItem));

                InputField endDateItem = new InputField(keyFilterTable, endDateIndex);
                endDateItem.setKey("[结束日期]");
                addItem(createItem(endDateItem));
                return dateRangeItem;
            }
        }
        return null;
    }

    protected BaseFilter createDateIntervalItem(PeriodField dateRangeItem) {
        IntegerChoiceFilter choiceFilter = new IntegerChoiceFilter(new IntegerChoiceFilter.ValueListener() {
            @Override
            public void onValueChanged(int selectedIndex) {
                // Index 0 makes both date items non-editable, and any other index makes them
                // editable. The casts need createItem to have produced DateFilters for both keys.
                boolean valid = selectedIndex != 0;
                Date date1 = DateRangeUtils.getRangeDate(true, selectedIndex);
                Date date2 = DateRangeUtils.getRangeDate(false, selectedIndex);

                PageSource startItem = findItem("[起始日期]");
                PageSource endItem = findItem("[结束日期]");
                if (startItem != null && endItem != null) {
                    DateFilter startPage = (DateFilter) startItem;
                    startPage.setEditable(valid);
                    startPage.setDate(date1);
                    DateFilter endPage = (DateFilter) endItem;
                    endPage.setEditable(valid);
                    endPage.setDate(date2);
                }
            }
        });
        choiceFilter.setField(dateRangeItem);
        return choiceFilter;
    }

    public List<FilterField> getFilterFields() {
        List<FilterField> filterS = new ArrayList<>();

        FilterField filter;
        for (BaseFilter item : items) {
            filter = toFilterField(item.toFilterValue());
            filterS.add(filter);
        }
        return filterS;
    }
}
