/*
 * A boolean filter item: getType 102 makes FilterAdapter render it as a check cell, and its state
 * leaves through toFilterValue as "1" or "0".
 */
package com.welritor.erp.library.ui.input.erp.filter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.welritor.erp.library.model.FilterValue;
import com.welritor.erp.library.ui.input.erp.SearchKeyGroup;
import com.welritor.erp.library.ui.input.erp.ValueSelectListener;
import com.welritor.erp.library.ui.input.erp.fields.InputField;
import com.welritor.erp.library.ui.input.erp.pages.CheckPage;

import java.util.HashMap;

public class CheckFilter extends BaseFilter<InputField, Boolean> implements CheckPage {
    private boolean checked = false;

    @Override
    public int getType() {
        return 102;
    }

    @Override
    public void restoreParams(Bundle params) {
        // A null or empty bundle leaves the state unchanged; any RESULT_VALUE other than "1"
        // unchecks.
        if (params != null && params.size() > 0) {
            setChecked(TextUtils.equals("1", params.getString("RESULT_VALUE")));
        }
    }

    @Override
    public void init(Context context, String key, String uuid, String pageName, String compareType, HashMap<String, String> displayValues, ValueSelectListener valueSelectListener) {

    }

    /**
     * The argument is unboxed, so passing null throws a NullPointerException.
     */
    public void setChecked(Boolean isChecked) {
        this.checked = isChecked;
    }

    @Override
    public void onConfirmPressed() {
        // Toggles by building the same result bundle that restoreParams reads, so confirming flips
        // the state: unchecked writes "1" and becomes checked.
        boolean checked = !isChecked();

        Bundle bundle = new Bundle();
        bundle.putString("RESULT_KEY", getKey());
        bundle.putString("RESULT_VALUE", checked ? "1" : "0");
        restoreParams(bundle);
    }

    @Override
    public CharSequence buildDisplayText() {
        return null;
    }

    public Boolean isChecked() {
        return checked;
    }

    /**
     * Type 3 is the value KeyFilter.toFilterField maps to field kind "3"; the single value is "1"
     * when checked and "0" otherwise.
     */
    @Override
    public FilterValue toFilterValue() {
        FilterValue value = new FilterValue();
        value.key = getKey();
        value.name = getText().toString();
        value.type = 3;
        value.value = new String[]{
                checked ? "1" : "0"
        };
        return value;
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
        return isChecked();
    }
}
