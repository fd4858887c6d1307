/*
 * Shows the general system preferences defined in the pref_item_system_normal XML resource with no
 * further handling.
 */
package com.welritor.erp.library.ui.preference;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.welritor.erp.library.R;

public class ItemSysNormalSetting extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_item_system_normal);
    }
}
