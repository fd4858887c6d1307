/*
 * Opens BillTemplateActivity for a menu item, passing the item's name, its menuparams and its
 * rightModelGuid.
 */
package com.welritor.erp.library.k.a;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welritor.erp.library.model.MenuModel;
import com.welritor.erp.library.ui.phone.BillTemplateActivity;

public class BillTemplateMenuAction extends BaseMenuAction {
    public BillTemplateMenuAction(Context context, MenuModel menuModel) {
        super(context, menuModel);
    }

    @Override
    public void run() {
        Context context = getContext();
        MenuModel model = getModel();

        Intent billTemplateIntent = new Intent(context, BillTemplateActivity.class);
        Bundle args = new Bundle();
        args.putString("TITLE", model.name);
        // The item's menuparams is what is sent as the bill template guid.
        args.putString("BILLTEMPLATEGUID", model.menuparams);
        args.putString("RightModelGuid", model.rightModelGuid);
        billTemplateIntent.putExtras(args);
        // The intent carries no new-task flag, so the stored context must be able to start
        // activities directly.
        context.startActivity(billTemplateIntent);
    }
}
