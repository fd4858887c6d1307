/*
 * Input field fixed to the same type code as a combo-string field, holding option keys and display
 * labels that setOptions replaces as a whole.
 */
package com.welritor.erp.library.ui.input.erp.fields;

import com.welritor.rcp.RCPDataTable;

import java.util.ArrayList;
import java.util.List;

public class ComboListField extends InputField {

    private final List<String> keys = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();

    public ComboListField(RCPDataTable dataTable, int rowIndex) {
        super(dataTable, rowIndex);
        type = 105;
    }

    public void setOptions(List<String> keys, List<String> labels) {
        // Both lists are cleared and refilled from the arguments, so later changes to the caller's
        // lists do not reach this field.
        this.keys.clear();
        this.keys.addAll(keys);
        this.labels.clear();
        this.labels.addAll(labels);
    }

}
