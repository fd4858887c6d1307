package com.welritor.erp.chain.ui.dashboard.items;

import com.welritor.erp.library.ui.grid.SpanConfig;

/**
 * Immutable key/value pair; both may be null, as PlaceholderItem passes them.
 */
public class KeyValueItem extends SpanConfig {
    public final String key;
    public final String value;
    /**
     * The notice providers open a chat with id and name: the key is the sender's IM id, the value
     * the sender's name.
     */
    public final String id;
    public final String name;

    public KeyValueItem(String key, String value) {
        this.key = key;
        this.value = value;
        this.id = key;
        this.name = value;
    }
}
