/*
 * Holds one entry of the chat attachment menu: an id, a label, background and icon resources, and
 * an optional icon path.
 */
package com.hyphenate.chatuidemo.db.entity;

public class ChatAttachMenu {
    /**
     * These ids mark the camera and album entries. They are compared against id.
     */
    public static final int ID_CAMERA = 100;
    public static final int ID_ALBUM = 101;
    public final int id;
    public final CharSequence name;
    public final int iconBgResId;
    public final int iconResId;
    public final String iconPath;

    /**
     * Omits iconPath, which is left null, so only the resource ids describe the icon.
     */
    public ChatAttachMenu(int id, CharSequence name, int iconBgResId, int iconResId) {
        this.id = id;
        this.name = name;
        this.iconBgResId = iconBgResId;
        this.iconResId = iconResId;
        iconPath = null;
    }

    public ChatAttachMenu(int id, CharSequence name, int iconBgResId, int iconResId, String iconPath) {
        this.id = id;
        this.name = name;
        this.iconBgResId = iconBgResId;
        this.iconResId = iconResId;
        this.iconPath = iconPath;
    }
}
