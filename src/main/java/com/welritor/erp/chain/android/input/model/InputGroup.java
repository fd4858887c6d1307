/*
 * Holds a group's key, which indexes its item list in the builder, along with its caption.
 */
package com.welritor.erp.chain.android.input.model;

public class InputGroup {
    private final String key;
    private String caption;

    public InputGroup(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
