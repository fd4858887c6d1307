/*
 * Holds a dimension item's caption and option list, and reads its entered value from the "INPUT"
 * string of the cell's Bundle.
 */
package com.welritor.erp.chain.android.input.model;

import android.os.Bundle;

import com.welritor.erp.chain.android.input.InputType;

import java.util.List;

public class DimenInput extends InputItem {
    private List<String> options;

    public DimenInput(String key) {
        super(key);
    }

    @Override
    public CharSequence getCaption() {
        return caption;
    }

    @Override
    public Object readValue(Bundle bundle) {
        // A null Bundle gives null; a Bundle without "INPUT" gives an empty string.
        return bundle != null ? bundle.getString("INPUT",""):null;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    @Override
    public InputType getType() {
        return InputType.TEXT_DIMEN;
    }

    public List<String> getOptions() {
        return options;
    }
}
