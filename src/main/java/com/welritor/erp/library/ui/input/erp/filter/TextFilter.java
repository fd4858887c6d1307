/*
 * Plain text filter. setField seeds the text from the field's default passed through
 * BubbleSpanHelper.normalizeTime, and restoreParams or setText replace it. The same string is
 * shown, returned by getValue and sent in the filter value.
 */
package com.welritor.erp.library.ui.input.erp.filter;

import android.content.Context;
import android.os.Bundle;

import com.welritor.erp.library.model.FilterValue;
import com.welritor.erp.library.ui.input.BubbleSpanHelper;
import com.welritor.erp.library.ui.input.erp.SearchKeyGroup;
import com.welritor.erp.library.ui.input.erp.ValueSelectListener;
import com.welritor.erp.library.ui.input.erp.fields.InputField;
import com.welritor.erp.library.ui.input.erp.pages.SimplePage;

import java.util.HashMap;

public class TextFilter extends BaseFilter<InputField, String> implements SimplePage {
    private String filterText;

    public TextFilter() {
    }

    @Override
    public int getType() {
        return 109;
    }

    @Override
    public void init(Context context, String pageTitle, String listTitle, String formName, String needValue, HashMap<String, String> defaultValues, ValueSelectListener listener) {
    }

    @Override
    public void restoreParams(Bundle params) {
        if (params != null && params.size() > 0) {
            // The restored string is stored as given, without the normalizeTime step that setField
            // applies to the default.
            String value = params.getString("RESULT_VALUE");
            setText(value);
        }
    }

    @Override
    public void setField(InputField field) {
        super.setField(field);
        this.filterText = BubbleSpanHelper.normalizeTime(field.getDefaultValue());
    }

    public void setText(String value) {
        this.filterText = value;
    }

    @Override
    public CharSequence buildDisplayText() {
        // There is no fallback here, so a null text is returned as null.
        return filterText;
    }

    @Override
    public FilterValue toFilterValue() {
        FilterValue obj = new FilterValue();
        obj.key = getKey();
        obj.name = getText().toString();
        // Uses the same type code as DateFilter's filter value. A null text is sent as a
        // one-element array holding null.
        obj.type = 0;
        obj.value = new String[]{this.filterText};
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
        return getFilterText();
    }

    public String getFilterText() {
        return filterText;
    }
}
