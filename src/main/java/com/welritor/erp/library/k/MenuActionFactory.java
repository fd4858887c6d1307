/*
 * Maps a MenuModel to the menu action that opens its screen, and wraps that action in a command
 * for callers working through MenuProvider. The choice is driven by menutype, with one menumode
 * checked before the general switch.
 */
package com.welritor.erp.library.k;

import android.content.Context;
import android.text.TextUtils;

import com.welritor.erp.library.k.a.BaseMenuAction;
import com.welritor.erp.library.k.a.BillTemplateMenuAction;
import com.welritor.erp.library.k.a.InventoryMenuAction;
import com.welritor.erp.library.k.a.MenuDetailAction;
import com.welritor.erp.library.k.a.ReportFiltersMenuAction;
import com.welritor.erp.library.model.MenuModel;

public class MenuActionFactory extends MenuProvider {
    public MenuActionFactory(Context context) {
        super(context);
    }

    public MenuCallback createAction(final MenuModel model) {
        Context context = getContext();

        BaseMenuAction action = null;
        // This pairing is checked first. Any other menutype 3 entry falls into the switch, matches
        // no case and yields null.
        if (model.menutype == 3 && TextUtils.equals(model.menumode, "662453-0001-0015")) {
            action = new InventoryMenuAction(context, model);
        } else {
            switch (model.menutype) {
                case 0:
                    action = new MenuDetailAction(context, model);
                    break;
                case 1:
                    action = new BillTemplateMenuAction(context, model);
                    break;
                case 2:
                    action = new ReportFiltersMenuAction(context, model);
                    break;
            }
        }
        // Null for unmatched types, for example menutype 3 with another menumode, or menutype 4.
        return action;
    }

    @Override
    public MenuCommand createCommand(final MenuModel model) {
        MenuCallback action = createAction(model);
        // A null action gives a null command, so callers must check before executing.
        return action != null ? new MenuCallbackCommand(action) : null;
    }
}
