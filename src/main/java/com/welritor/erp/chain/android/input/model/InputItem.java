/*
 * Base for every input kind: holds the key and caption, and leaves the type, caption reading and
 * value extraction to subclasses.
 */
package com.welritor.erp.chain.android.input.model;

import android.os.Bundle;

import com.welritor.erp.chain.android.input.InputType;

public abstract class InputItem {
    private final String key;
    protected String caption;

    public InputItem(String key) {
        this.key = key;
    }

    public abstract InputType getType();

    public abstract CharSequence getCaption();

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * Turns a cell's Bundle into the value that collectValues returns for this item.
     */
    public abstract Object readValue(Bundle bundle);
}
