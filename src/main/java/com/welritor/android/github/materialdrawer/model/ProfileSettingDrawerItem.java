/*
 * Takes part in the account list as an IProfile whose email is always null and whose name is
 * always shown; its icon may be given as a GoogleMaterial.Icon.
 */
package com.welritor.android.github.materialdrawer.model;

import com.welritor.android.github.materialdrawer.google_material_typeface_library.GoogleMaterial;
import com.welritor.android.github.materialdrawer.model.interfaces.IProfile;

/**
 * An action among the accounts (e.g. "manage accounts"): choosing it runs the listener without
 * making it the active account.
 */
public class ProfileSettingDrawerItem extends BaseDrawerItem<ProfileSettingDrawerItem> implements IProfile {

    /**
     * Stores the icon's drawable resource id, so getIcon later loads it like any value from
     * withIcon(int).
     */
    public ProfileSettingDrawerItem withIcon(GoogleMaterial.Icon icon) {
        return withIcon(icon.drawableRes);
    }

    @Override
    public String getEmail() {
        return null;
    }

    @Override
    public boolean isNameShown() {
        return true;
    }
}
