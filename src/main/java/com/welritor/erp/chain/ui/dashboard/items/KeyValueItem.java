package com.welritor.erp.chain.ui.dashboard.items;

import com.welritor.erp.library.ui.grid.SpanConfig;

/**
 * Immutable key/value pair; both may be null, as PlaceholderItem passes them.
 */
public class KeyValueItem extends SpanConfig {
    public final String key;
    public final String value;

    public KeyValueItem(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
