/*
 * Holds one row's data as immutable fields set once in the constructor.
 */
package com.welritor.erp.library.ui.extend.hy;

/**
 * One alert row: type 0 shows only the title, type 1 the title and the value.
 */
public class AlertItem {
    public final int type;
    public final String title;
    public final String value;

    public AlertItem(int type, String title, String value) {
        this.type = type;
        this.title = title;
        this.value = value;
    }
}
