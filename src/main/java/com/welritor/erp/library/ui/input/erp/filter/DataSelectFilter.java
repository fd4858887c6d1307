/*
 * Single-item data-selection filter. Picked items are held by name: selectedKeys keeps their order
 * and itemsByKey maps each name to its item. selectItem clears both before adding, so at most one
 * item is held. setField stores the field's dataSelectType, which getSourceCode returns, and
 * restoreParams pulls the picked items from the result bundle. The display text and the key string
 * both join selectedKeys with commas.
 */
package com.welritor.erp.library.ui.input.erp.filter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.welritor.erp.library.model.FilterValue;
import com.welritor.erp.library.ui.input.erp.SearchKeyGroup;
import com.welritor.erp.library.ui.input.erp.ValueSelectListener;
import com.welritor.erp.library.ui.input.erp.fields.InputField;
import com.welritor.erp.library.ui.input.erp.pages.DataSelectPage2;
import com.welritor.erp.library.ui.input.erp.template.ERPDataSelectTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataSelectFilter extends BaseFilter<InputField, ERPDataSelectTemplate.Item> implements DataSelectPage2 {
    private final HashMap<String, ERPDataSelectTemplate.Item> itemsByKey = new HashMap<>();
    private final List<String> selectedKeys = new ArrayList<>();
    private final String facadeName;
    private String selectedKey;

    public DataSelectFilter() {
        this("facade_app");
    }

    public DataSelectFilter(String facadeName) {
        this.facadeName = facadeName;
    }

    private String labelOf(ERPDataSelectTemplate.Item item) {
        // A key with no stored item contributes an empty label rather than failing.
        return item == null ? "" : item.displayFor("1");
    }

    /**
     * Appends a comma after every key, then trims the last one. Keys A and B build "A,B," and
     * return "A,B"; no keys return "".
     */
    private String joinKeys() {
        StringBuilder builder = new StringBuilder();
        for (String key : selectedKeys) {
            builder.append(key);
            builder.append(",");
        }
        String rs = builder.toString();
        if (!TextUtils.isEmpty(rs)) {
            rs = rs.substring(0, rs.length() - 1);
        }
        return rs;
    }

    @Override
    public int getType() {
        return 100;
    }

    @Override
    public void init(Context context, String pageTitle, String listTitle, String formName, String needValue, HashMap<String, String> defaultValues, ValueSelectListener listener) {

    }

    @Override
    public void restoreParams(Bundle params) {
        if (params != null && params.size() > 0) {
            // Only the first returned item is selected. An empty list leaves the current selection
            // as it was.
            ArrayList<ERPDataSelectTemplate.Item> values = params.getParcelableArrayList("RESULT_VALUE");
            if (values.size() > 0) {
                this.selectItem(values.get(0));
            }
        }
    }

    @Override
    public void setField(InputField field) {
        super.setField(field);
        this.selectedKey = field.dataSelectType;
    }

    public void selectItem(ERPDataSelectTemplate.Item item) {
        // Clearing first keeps the filter to a single item, consistent with isMultiSelect
        // returning false. item must be non-null, since its name becomes the key.
        this.itemsByKey.clear();
        this.selectedKeys.clear();

        selectedKeys.add(item.name);
        itemsByKey.put(item.name, item);

    }

    @Override
    public String getFacadeName() {
        return facadeName;
    }

    @Override
    public CharSequence buildDisplayText() {
        // Same join-and-trim pattern as joinKeys, but it joins item labels instead of names.
        StringBuilder builder = new StringBuilder();
        for (String key : selectedKeys) {
            ERPDataSelectTemplate.Item item = itemsByKey.get(key);
            builder.append(labelOf(item));
            builder.append(",");
        }
        String rs = builder.toString();
        if (!TextUtils.isEmpty(rs)) {
            rs = rs.substring(0, rs.length() - 1);
        }
        return rs;
    }

    @Override
    public String getSourceCode() {
        return this.selectedKey;
    }

    @Override
    public FilterValue toFilterValue() {
        FilterValue obj = new FilterValue();
        obj.key = getKey();
        obj.name = getText().toString();
        obj.type = 4;
        // Only the first key is sent. With nothing selected, the value is a single empty string
        // rather than null.
        if (selectedKeys.size() > 0) {
            obj.value = new String[]{selectedKeys.get(0)};
        } else {
            obj.value = new String[]{""};
        }
        return obj;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public SearchKeyGroup getConfig() {
        return null;
    }

    @Override
    public Object getValue() {
        // Returns the joined key string, not the item objects.
        return getKeyString();
    }

    @Override
    public HashMap<String, String> getOtherParams() {
        // Each call returns a new empty map, so changes made by a caller are not kept.
        return new HashMap<>();
    }

    @Override
    public boolean isMultiSelect() {
        return false;
    }

    public String getKeyString() {
        return joinKeys();
    }

    @Override
    public Bundle getQuoteBundle() {
        // A new empty Bundle is built on every call.
        Bundle args = new Bundle();
        return args;
    }


}
