/*
 * Settings screen whose behaviour comes entirely from SettingsBaseActivity.
 */
package com.welritor.erp.chain.ui;

import com.welritor.erp.library.ui.preference.SettingsBaseActivity;

public class SettingActivity extends SettingsBaseActivity {
}
