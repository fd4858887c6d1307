/*
 * Immutable record of a menu group: its key, type, GUID and display name, all fixed at
 * construction.
 */
package com.welritor.erp.library.bi.model;

/**
 * A group of the BI menu, headed by the first report item of its key.
 */
public class ReportGroupMenuItem {
    public final String key;
    public final String type;
    public final String guid;
    public final String name;

    public ReportGroupMenuItem(String key, String type, String guid, String name) {
        this.key = key;
        this.type = type;
        this.guid = guid;
        this.name = name;
    }
}
