/*
 * KeyValueItem with a null key and value; getText returns an empty string while text is unset.
 */
package com.welritor.erp.chain.ui.dashboard.items;

public class PlaceholderItem extends KeyValueItem {

    private CharSequence text;

    protected PlaceholderItem() {
        super(null, null);
    }

    public CharSequence getText() {
        return text == null ? "" : text;
    }
}
