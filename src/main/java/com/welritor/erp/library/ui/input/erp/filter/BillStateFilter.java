/*
 * Builds the bill-state filter section from a packed string, with one combo item per group, and
 * folds the items' selected values back into a single FilterField.
 */
package com.welritor.erp.library.ui.input.erp.filter;

import android.content.Context;

import com.welritor.erp.library.model.FilterField;
import com.welritor.erp.library.ui.input.erp.fields.ComboListField;

import java.util.ArrayList;
import java.util.List;

public class BillStateFilter extends FilterAdapter {
    public BillStateFilter(Context context, String key, String dataString) {
        super(context, key);

        this.setName("BILLSTATE");
        this.setTitle("单据");

        //parse data
        String[] billsGroup = dataString.split("\\|");
        String[] items = null;
        for (int i = 0; i < billsGroup.length; i++) {
            BillStateItem item = new BillStateItem();
            List<String> values = new ArrayList<>();
            List<String> titles = new ArrayList<>();
            items = billsGroup[i].split(";");
            for (int j = 0; j < items.length; j++) {
                if (j == 0) {
                    // Group Name
                    item.setKey(String.format("KEY_BILL_%d", i));
                    item.setName(items[0]);
                    this.addItem(createItem(item));
                } else {
                    // Data
                    String[] data = items[j].split("&");
                    titles.add(data.length > 1 ? data[1] : "");
                    values.add(data[0]);
                }
            }
            item.setOptions(titles, values);
        }
    }

    public static FilterField defaultBillStateField() {
        FilterField field = new FilterField("[单据状态]", "0", "");
        return field;
    }

    /**
     * Joins the first value of every item, each preceded by a space, so two items with values A
     * and B give " A B"; with no items the value is empty.
     */
    public List<FilterField> getFilterFields() {
        List<FilterField> filterS = new ArrayList<>();

        String[] value;
        String filterValue = "";
        for (BaseFilter item : items) {
            value = item.toFilterValue().value;
            filterValue += " " + value[0];
        }
        FilterField field = new FilterField("[单据状态]", "0", filterValue);
        filterS.add(field);
        return filterS;
    }

    public static class BillStateItem extends ComboListField {
        public BillStateItem() {
            super(null, -1);
        }
    }
}
