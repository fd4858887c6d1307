/*
 * Immutable caption and value pair for display, with a flag read through isHidden that marks the
 * item as hidden.
 */
package com.welritor.erp.library.model;

public class CaptionValueItem {
    public final String caption;
    public final String value;
    private final boolean hidden;

    public CaptionValueItem(String caption, String value, boolean hidden) {
        this.caption = caption;
        this.value = value;
        this.hidden = hidden;
    }

    public boolean isHidden() {
        return hidden;
    }
}
