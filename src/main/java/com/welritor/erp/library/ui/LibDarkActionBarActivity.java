/*
 * Dark action bar activity that uses theme_primary instead of the ERP primary color.
 */
package com.welritor.erp.library.ui;

public class LibDarkActionBarActivity extends CustomBaseDarkActivity {
    @Override
    protected boolean isErpTheme() {
        return false;
    }
}
