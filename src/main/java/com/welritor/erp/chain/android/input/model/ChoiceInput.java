/*
 * Holds a choice item's caption and option list, and reads its entered value as the "INPUT" string
 * of the cell's Bundle.
 */
package com.welritor.erp.chain.android.input.model;

import android.os.Bundle;

import com.welritor.erp.chain.android.input.InputType;

import java.util.List;

public class ChoiceInput extends InputItem {
    private List<String> options;

    public ChoiceInput(String key) {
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

    @Override
    public InputType getType() {
        return InputType.TEXT_CHOICE;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    public List<String> getOptions() {
        return options;
    }
}
