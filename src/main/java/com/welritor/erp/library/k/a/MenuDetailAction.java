/*
 * Opens MenuDetailActivity for a menu item, using the item as the parent whose details are shown.
 */
package com.welritor.erp.library.k.a;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welritor.erp.library.model.MenuModel;
import com.welritor.erp.library.ui.phone.MenuDetailActivity;

public class MenuDetailAction extends BaseMenuAction {
    public MenuDetailAction(Context context, MenuModel menuModel) {
        super(context, menuModel);
    }

    @Override
    public void run() {
        Context context = getContext();
        MenuModel model = getModel();

        Intent menuParentIntent = new Intent(context, MenuDetailActivity.class);
        Bundle args = new Bundle();
        // The item's mainkey and name are sent under the "menuparent" keys; menuparams is not used
        // here, unlike the bill and report actions.
        args.putString("menuparent_key", model.mainkey);
        args.putString("menuparent_name", model.name);
        menuParentIntent.putExtras(args);
        context.startActivity(menuParentIntent);
    }
}
