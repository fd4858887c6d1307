/*
 * Combo item of type 105 that keeps two parallel lists, option values and display labels, built
 * from the bound item's ComboString. setValue parses that string: each bracketed entry is split on
 * commas into a value and a label. getItem returns a value by position while getItems returns the
 * labels, so the two lists must keep the same order and length. buildDisplayText maps the current
 * value back to its label.
 */
package com.welritor.erp.library.ui.input.erp.template;

import android.text.TextUtils;

import com.welritor.erp.library.ui.bill.edit.CardInputItem;
import com.welritor.erp.library.ui.input.erp.pages.ComboPage;
import com.welritor.erp.library.utils.DataFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class ComboTemplate extends ErpCommandInput implements ComboPage {

    /**
     * Both lists are final and refilled in place, so the list returned by getItems stays the same
     * object across setData calls.
     */
    private final List<String> values = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();

    /**
     * A null or empty argument leaves the matching list empty.
     */
    public void setData(ArrayList<String> values, ArrayList<String> labels) {
        this.values.clear();
        if (values != null && values.size() > 0) {
            this.values.addAll(values);
        }
        this.labels.clear();
        if (labels != null && labels.size() > 0) {
            this.labels.addAll(labels);
        }
    }

    @Override
    public int getType() {
        return 105;
    }

    @Override
    public String getItem(int position) {
        // Indexes values, not labels. An out-of-range position throws IndexOutOfBoundsException.
        return values.get(position);
    }

    public String getCurrentValue() {
        return value.getValue();
    }

    @Override
    public List<String> getItems() {
        return labels;
    }

    @Override
    public CharSequence buildDisplayText() {
        String currentValue = getCurrentValue();
        // An unknown current value falls back to the first label. With no labels, the text is
        // empty.
        if (labels.isEmpty()) {
            return "";
        }
        // With values [A, B] and labels [x, y], the value B shows y and an unknown value C shows
        // x.
        int position = values.indexOf(currentValue);
        if (position < 0) {
            position = 0;
        }
        String text = labels.get(position);
        return text;

    }

    @Override
    public Object getValue() {
        return getCurrentValue();
    }

    @Override
    public void setValue(CardInputItem param) {
        super.setValue(param);
        // A null item is parsed as an empty string, which clears both lists.
        String str = param == null ? "" : param.ComboString;
        parseComboString(str);
    }

    /**
     * Entries with other than two or three comma-separated parts are skipped. "a,Apple" gives
     * value a and label Apple, while "b,Pear,P1" gives value b and label "P1 / Pear".
     */
    private void parseComboString(String comboString) {
        ArrayList<String> values = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        if (!TextUtils.isEmpty(comboString)) {
            List<String> list = DataFormatUtils.extractBracketValues(comboString);
            for (String item : list) {
                String[] array = item.split(",");
                if (array.length == 2) {
                    values.add(array[0]);
                    labels.add(array[1]);
                } else if (array.length == 3) {
                    values.add(array[0]);
                    labels.add(String.format("%s / %s", array[2], array[1]));
                }
            }
            setData(values, labels);
        } else {
            setData(null, null);
        }
    }

}
