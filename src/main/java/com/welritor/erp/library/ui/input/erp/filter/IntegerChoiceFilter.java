/*
 * Integer single-choice filter whose options are copied by setField from PeriodField's static
 * periodValues and periodLabels arrays into parallel lists. Every selection change goes through
 * setSelected, which notifies the ValueListener given to the constructor. restoreParams parses the
 * picked result as an int, and the display, getItem and toFilterValue all read the selection.
 */
package com.welritor.erp.library.ui.input.erp.filter;

import android.content.Context;
import android.os.Bundle;

import com.welritor.erp.library.model.FilterValue;
import com.welritor.erp.library.ui.input.erp.SearchKeyGroup;
import com.welritor.erp.library.ui.input.erp.ValueSelectListener;
import com.welritor.erp.library.ui.input.erp.fields.PeriodField;
import com.welritor.erp.library.ui.input.erp.pages.ComboPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IntegerChoiceFilter extends BaseFilter<PeriodField, Integer> implements ComboPage {
    private final List<Integer> values = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    private final ValueListener listener;
    /**
     * The selection is 0 until a result is restored or setSelected is called.
     */
    private int selected = 0;

    public IntegerChoiceFilter(ValueListener listener) {
        this.listener = listener;
    }

    @Override
    public int getType() {
        return 105;
    }

    @Override
    public String getItem(final int row) {
        // Returns the value at the label's index as text, e.g. value 3 as "3".
        return String.valueOf(values.get(row));
    }

    @Override
    public void init(Context context, String pageTitle, String listTitle, String formName, String needValue, HashMap<String, String> defaultValues, ValueSelectListener listener) {

    }

    @Override
    public void restoreParams(Bundle params) {
        if (params != null && params.size() > 0) {
            String value = params.getString("RESULT_VALUE");
            // A missing or non-numeric result becomes 0, and the listener is still notified with
            // 0.
            int val = 0;
            try {
                val = Integer.parseInt(value);
            } catch (NumberFormatException ignored) {

            }
            setSelected(val);
        }
    }

    @Override
    public void setField(PeriodField field) {
        // setField neither changes the selection nor calls the listener.
        super.setField(field);
        values.clear();
        labels.clear();
        // The loop is bounded by periodValues, so periodLabels must hold at least as many entries.
        for (int i = 0, size = PeriodField.periodValues.length; i < size; i++) {
            values.add(PeriodField.periodValues[i]);
            labels.add(PeriodField.periodLabels[i]);
        }
    }

    public void setSelected(Integer value) {
        // A null value throws NullPointerException when unboxed into the int field. The
        // constructor's listener must be non-null.
        this.selected = value;
        listener.onValueChanged(value);
    }

    @Override
    public List<String> getItems() {
        return labels;
    }

    @Override
    public CharSequence buildDisplayText() {
        // indexOf boxes the int and matches by equals. A value that is not listed shows the first
        // label, and before setField fills the lists this throws IndexOutOfBoundsException.
        int index = values.indexOf(selected);
        if (index < 0) {
            index = 0;
        }
        return labels.get(index);
    }

    public Integer getSelected() {
        return selected;
    }

    @Override
    public FilterValue toFilterValue() {
        FilterValue obj = new FilterValue();
        obj.key = getKey();
        obj.name = getText().toString();
        obj.type = 1;
        // Sends the number as decimal text, e.g. 12 as "12".
        obj.value = new String[]{String.valueOf(selected)};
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
        return getSelected();
    }

    public interface ValueListener {
        void onValueChanged(int value);
    }

}
