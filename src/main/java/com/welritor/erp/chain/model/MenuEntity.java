/*
 * Immutable menu item: an id, icon and background resource ids, and a display name that may be
 * styled text.
 */
package com.welritor.erp.chain.model;

public class MenuEntity {
    public final int id;
    public final int iconResId;
    public final int backgroundResId;
    public final CharSequence name;

    public MenuEntity(int id, int iconResId, int backgroundResId, CharSequence name) {
        this.id = id;
        this.iconResId = iconResId;
        this.backgroundResId = backgroundResId;
        this.name = name;
    }

}
