/*
 * Single-choice filter built on two parallel lists, values and labels, where entries at the same
 * index belong together. setField stores the field's default as the selection and parses the
 * field's combo string into the lists. restoreParams later replaces the selection with the picked
 * result. The page reads labels through getItems and maps a row back to its value with getItem,
 * while buildDisplayText and toFilterValue read the current selection.
 */
package com.welritor.erp.library.ui.input.erp.filter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.welritor.erp.library.model.FilterValue;
import com.welritor.erp.library.ui.input.erp.SearchKeyGroup;
import com.welritor.erp.library.ui.input.erp.ValueSelectListener;
import com.welritor.erp.library.ui.input.erp.fields.InputField;
import com.welritor.erp.library.ui.input.erp.pages.ComboPage;
import com.welritor.erp.library.utils.DataFormatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChoiceFilter extends BaseFilter<InputField, String> implements ComboPage {
    protected final List<String> values = new ArrayList<>();
    protected final List<String> labels = new ArrayList<>();
    private String selected;

    /**
     * Fills fresh local lists and hands them to setOptions, which replaces the field lists. An
     * empty or null combo string clears both lists instead.
     */
    private void parseItems(String comboString) {
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        if (!TextUtils.isEmpty(comboString)) {
            // Only a string that starts with [ and ends with ] is read as bracketed rows. Anything
            // else is treated as a plain comma list.
            if (comboString.startsWith("[") && comboString.endsWith("]")) {
                // Each bracketed row is either "value,label" or "value,prefix,label"
                List<String> groups = DataFormatUtils.extractBracketValues(comboString);
                for (String rowText : groups) {
                    String[] row = rowText.split(",");
                    // Rows with any other number of fields are skipped, so values and labels stay
                    // the same length. For example, row "7,X,Gate" stores value 7 with label "Gate
                    // / X".
                    if (row.length == 2) {
                        String val = row[0];
                        String label = row[1];
                        values.add(val);
                        labels.add(label);
                    } else if (row.length == 3) {
                        String val = row[0];
                        String prefix = row[1];
                        String label = row[2];
                        values.add(val);
                        labels.add(String.format("%s / %s", label, prefix));
                    }
                }
            } else {
                // In a plain list each item is both the value and the label, so "a,b" gives values
                // a and b and the same labels.
                String[] items = comboString.split(",");
                for (String item : items) {
                    values.add(item);
                    labels.add(item);
                }
            }
            setOptions(values, labels);
        } else {
            setOptions(null, null);
        }
    }

    @Override
    public int getType() {
        return 105;
    }

    @Override
    public String getItem(int row) {
        // row is an index into the labels returned by getItems, so the value at that index belongs
        // to the label shown. An index outside the list throws IndexOutOfBoundsException.
        return values.get(row);
    }

    @Override
    public void init(Context context, String pageTitle, String listTitle, String formName, String needValue, HashMap<String, String> defaultValues, ValueSelectListener listener) {

    }

    @Override
    public void restoreParams(Bundle params) {
        // Only a non-empty bundle changes the selection. If RESULT_VALUE is absent the selection
        // becomes null, which the display then shows as the first label.
        if (params != null && params.size() > 0) {
            String value = params.getString("RESULT_VALUE");
            setSelected(value);
        }
    }

    @Override
    public void setField(InputField field) {
        super.setField(field);
        // The selection is set before the options are parsed, and setOptions never touches it. A
        // default that is not among the values is therefore kept.
        this.selected = field.defaultValue;
        parseItems(field.comboString);
    }

    public void setSelected(String value) {
        this.selected = value;
    }

    public void setOptions(ArrayList<String> val, ArrayList<String> opt) {
        values.clear();
        if (val != null && val.size() > 0) {
            values.addAll(val);
        }
        labels.clear();
        if (opt != null && opt.size() > 0) {
            labels.addAll(opt);
        }
    }

    @Override
    public List<String> getItems() {
        return labels;
    }

    @Override
    public CharSequence buildDisplayText() {
        CharSequence charSequence = null;
        if (values.size() > 0) {
            // A selection not found among the values, including null, falls back to index 0. For
            // example, with values [a,b] and selection "c", the label of a is shown while
            // toFilterValue still sends "c".
            int index = values.indexOf(selected);
            if (index < 0) {
                index = 0;
            }
            // Reads the label at the value's index, which relies on setOptions having received
            // lists of equal length.
            charSequence = labels.get(index);
        }
        return charSequence;
    }

    public String getSelected() {
        return selected;
    }

    @Override
    public FilterValue toFilterValue() {
        FilterValue obj = new FilterValue();
        obj.key = getKey();
        obj.name = getText().toString();
        obj.type = 2;
        // A null selection is sent as a one-element array holding null.
        obj.value = new String[]{selected};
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
}
