/*
 * Word-card item with a caption and option list. readValue delegates to the public readInput, so
 * both return the same string.
 */
package com.welritor.erp.chain.android.input.model;

import android.os.Bundle;

import com.welritor.erp.chain.android.input.InputType;

import java.util.List;

public class WordCardInput extends InputItem {
    private List<String> options;

    public WordCardInput(String key) {
        super(key);
    }

    @Override
    public CharSequence getCaption() {
        return caption;
    }

    @Override
    public Object readValue(Bundle bundle) {
        return readInput(bundle);
    }

    @Override
    public InputType getType() {
        return InputType.TEXT_WORDCARD;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    /**
     * A null Bundle gives null; a Bundle without "INPUT" gives an empty string.
     */
    public String readInput(Bundle bundle) {
        return bundle != null ? bundle.getString("INPUT",""):null;
    }

    public List<String> getOptions() {
        return options;
    }
}
