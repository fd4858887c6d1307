/*
 * Extends the library menu factory so that one specific menutype and menumode pair runs PosMenu.
 * Every other menu model is passed to the base factory's createAction.
 */
package com.welritor.erp.chain.menu;

import android.content.Context;

import com.welritor.erp.chain.menu.action.PosMenu;
import com.welritor.erp.library.k.MenuActionFactory;
import com.welritor.erp.library.k.MenuCallback;
import com.welritor.erp.library.model.MenuModel;

public class MenuFactory extends MenuActionFactory {

    public MenuFactory(Context context) {
        super(context);
    }

    @Override
    public MenuCallback createAction(MenuModel menuModel) {
        MenuCallback menuCallback;
        Context context = getContext();
        // Both the type and the mode must match. The mode comparison ignores case.
        if (menuModel.menutype == 3 && "662453-0001-0005".equalsIgnoreCase(menuModel.menumode)) {
            menuCallback = new PosMenu(context, menuModel);
        } else {
            menuCallback = super.createAction(menuModel);
        }
        return menuCallback;
    }
}
