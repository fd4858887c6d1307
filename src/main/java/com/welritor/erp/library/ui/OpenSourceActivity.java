/*
 * Supplies the about screen's base activity with its title, the list of open-source library
 * identifiers, and every field of R.string, found by reflection, for the base class to look up
 * library texts.
 */
package com.welritor.erp.library.ui;

import com.welritor.erp.extend.ui.OpenSourceBaseActivity;
import com.welritor.erp.library.R;

import java.lang.reflect.Field;

public class OpenSourceActivity extends OpenSourceBaseActivity {

    @Override
    protected String getActionBarTitle() {
        return "关于";
    }

    @Override
    protected String[] onCreateOpenSourceLibraries() {
        return new String[]{
                "gson",
                "guava",

                "aboutlibraries",
                "materialcalendar",
                "materialdesign",
                "mdedittext",
                "materialfloatingactionbutton"
        };
    }

    @Override
    protected Field[] onCreateStringFields() {
        return R.string.class.getFields();
    }
}
