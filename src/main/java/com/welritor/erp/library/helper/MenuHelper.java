/*
 * Binds a menu action factory to a Context; every behaviour comes from MenuActionFactory, which
 * receives the context unchanged.
 */
package com.welritor.erp.library.helper;

import android.content.Context;

import com.welritor.erp.library.k.MenuActionFactory;

/**
 * Base of an app's menu helper: opens the library's menu kinds; an app adds its own by
 * overriding createAction.
 */
public class MenuHelper extends MenuActionFactory {

    public MenuHelper(Context context) {
        super(context);
    }
}
