/*
 * Maps each icon name to a platform drawable resource id, which ProfileSettingDrawerItem.withIcon
 * then stores as the item's icon resource.
 */
package com.welritor.android.github.materialdrawer.google_material_typeface_library;

/**
 * Material design icons by name. The icon font is not bundled, so each icon is the platform's
 * matching drawable.
 */
public class GoogleMaterial {

    public enum Icon {
        gmd_settings(android.R.drawable.ic_menu_preferences);

        public final int drawableRes;

        Icon(int drawableRes) {
            this.drawableRes = drawableRes;
        }
    }
}
