/*
 * A read-only account view, met by ProfileDrawerItem and by ProfileSettingDrawerItem (which has a
 * null email).
 */
package com.welritor.android.github.materialdrawer.model.interfaces;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * An account shown in the drawer's account header.
 */
public interface IProfile {

    String getName();

    String getEmail();

    Drawable getIcon(Context context);

    /**
     * Whether the header shows the name above the email.
     */
    boolean isNameShown();
}
