/*
 * Plugs the chain app's MenuFactory into the library's MenuHelper, so creating a menu's action
 * goes to the app while the rest stays with the base class.
 */
package com.welritor.erp.chain.helper;

import android.content.Context;

import com.welritor.erp.chain.menu.MenuFactory;
import com.welritor.erp.library.helper.MenuHelper;
import com.welritor.erp.library.k.MenuCallback;
import com.welritor.erp.library.model.MenuModel;

/**
 * The chain app's menu helper: the app's MenuFactory decides each menu's action (POS menus open
 * the POS screen, the rest the library's kinds).
 */
public class ChainMenuHelper extends MenuHelper {
    private final MenuFactory factory;

    public ChainMenuHelper(Context context) {
        super(context);
        factory = new MenuFactory(context);
    }

    @Override
    public MenuCallback createAction(MenuModel model) {
        // Every model is passed straight on; the factory was built once in the constructor with
        // the same context.
        return factory.createAction(model);
    }
}
