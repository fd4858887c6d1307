/*
 * Free-text item whose numeric flag is handed to its cell. Its value is the "INPUT" string of the
 * cell's Bundle.
 */
package com.welritor.erp.chain.android.input.model;

import android.os.Bundle;

import com.welritor.erp.chain.android.input.InputType;

public class TextInput extends InputItem {
    /**
     * Parsed from "num" and passed to the cell as its numeric setting.
     */
    private boolean numeric;

    public TextInput(String key) {
        super(key);
    }

    @Override
    public CharSequence getCaption() {
        return caption;
    }

    @Override
    public Object readValue(Bundle bundle) {
        // A null Bundle gives null; a missing "INPUT" gives an empty string.
        return bundle != null ? bundle.getString("INPUT",""):null;
    }

    @Override
    public InputType getType() {
        return InputType.TEXT;
    }

    public void setNumeric(boolean numeric) {
        this.numeric = numeric;
    }

    public boolean getNumeric() {
        return numeric;
    }
}
