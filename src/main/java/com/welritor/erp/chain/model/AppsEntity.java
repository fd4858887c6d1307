/*
 * Describes one home-screen app tile: its identity, colour and icon are fixed at construction, and
 * its value, lock flag and ERP-auth flag can change later. Callers get the icon from getIconResId,
 * which lets the key override the stored resource.
 */
package com.welritor.erp.chain.model;

import android.text.TextUtils;

import com.welritor.erp.chain.R;
import com.welritor.erp.library.ui.UiUtils;

public class AppsEntity {
    public final String key;
    public final String name;
    public final String description;
    public final int primaryColor;
    public final int iconResId;

    public final int index;

    private String value;
    private boolean isLocked = false;
    private boolean needERPAuth = false;

    public AppsEntity(String key, String name, int primaryColor, int iconResId, String description, int index) {
        this.key = key;
        this.name = name;
        // The colour passed in is stored only after it goes through UiUtils.dimColor, so
        // primaryColor is not the caller's raw value.
        this.primaryColor = UiUtils.dimColor(primaryColor);
        // Zero means no icon, so the tile falls back to ic_home_default; the five-argument
        // constructor always takes this path.
        this.iconResId = iconResId == 0 ? R.drawable.ic_home_default : iconResId;
        this.description = description;
        this.index = index;
    }

    public AppsEntity(String key, String name, int primaryColor, String description, int index) {
        this(key, name, primaryColor, 0, description, index);
    }

    public int getIconResId() {
        // Five keys map to fixed drawables regardless of iconResId, so a tile with key "POS"
        // returns ic_pos whatever icon it was built with. TextUtils.equals accepts a null key,
        // which falls through to the stored icon.
        if (TextUtils.equals("POS", key)) {
            return R.drawable.ic_pos;
        }
        if (TextUtils.equals("SHIPPING_ORDER", key)) {
            return R.drawable.ic_home_shipping;
        }
        if (TextUtils.equals("VIP_MANAGER", key)) {
            return R.drawable.ic_home_vip;
        }
        if (TextUtils.equals("SEARCH_GOODS", key)) {
            return R.drawable.ic_home_search_goods;
        }
        if (TextUtils.equals("REPORT_CENTER", key)) {
            return R.drawable.ic_home_report;
        }
        return iconResId;
    }

    public String getValue() {
        return value;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public boolean isNeedERPAuth() {
        return needERPAuth;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public void setNeedERPAuth(boolean needERPAuth) {
        this.needERPAuth = needERPAuth;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
