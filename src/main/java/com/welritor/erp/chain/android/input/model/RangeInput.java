/*
 * Range item whose cell offers a fixed array of values behind a hint. Its entered value is read as
 * the "INPUT" string of the cell's Bundle.
 */
package com.welritor.erp.chain.android.input.model;

import android.os.Bundle;

import com.welritor.erp.chain.android.input.InputType;

public class RangeInput extends InputItem {
    /**
     * Set from the same JSON "caption" as the caption when parsed.
     */
    private String hint;
    /**
     * Holds the "data" texts in order; the range cell receives this array and the hint together.
     */
    private String[] values;

    public RangeInput(String key) {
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
        return InputType.TEXT_RANGE;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setValues(String[] values) {
        this.values = values;
    }

    public String[] getValues() {
        return values;
    }

    public String getHint() {
        return hint;
    }
}
