/*
 * Image item with only a key and caption; its value is the "INPUT" string of the cell's Bundle.
 */
package com.welritor.erp.chain.android.input.model;

import android.os.Bundle;

import com.welritor.erp.chain.android.input.InputType;

public class ImageInput extends InputItem {
    public ImageInput(String key) {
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
        return InputType.TEXT_IMAGE;
    }
}
