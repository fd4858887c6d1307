/*
 * Plain mutable holder with public fields and no constructor; type is an int code.
 */
package com.welritor.erp.library.model;

/**
 * Value of one filter input: key is the field, name its caption, value the entered parts.
 */
public class FilterValue {
    public String key;
    public String name;
    public int type;
    public String[] value;
}
