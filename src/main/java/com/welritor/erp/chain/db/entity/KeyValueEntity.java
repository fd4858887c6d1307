/*
 * A mutable key/value pair; fromJson builds one from a single field of a Jackson JSON object.
 */
package com.welritor.erp.chain.db.entity;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * One key/value row, e.g. a field of the user's ERP profile.
 */
public class KeyValueEntity {
    private String key;
    private String value;

    /**
     * The text of item's field key; a missing or null field gives "".
     */
    public static KeyValueEntity fromJson(JsonNode item, String key) {
        KeyValueEntity entity = new KeyValueEntity();
        entity.setKey(key);
        JsonNode node = item.get(key);
        // get returns null for an absent field and asText("") maps a JSON null to ""; a number
        // such as 5 gives "5". item itself must not be null.
        entity.setValue(node == null ? "" : node.asText(""));
        return entity;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
