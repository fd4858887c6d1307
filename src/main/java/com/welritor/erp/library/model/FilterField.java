/*
 * Immutable report filter condition: a field key, a type code kept as text, and an untyped value.
 */
package com.welritor.erp.library.model;

/**
 * One report filter condition as sent in FILTERSTRING. type: "0" text, "2" date, "3" range.
 */
public class FilterField {
    public final String key;
    public final String type;
    public final Object value;

    public FilterField(String key, String type, Object value) {
        this.key = key;
        this.type = type;
        this.value = value;
    }
}
