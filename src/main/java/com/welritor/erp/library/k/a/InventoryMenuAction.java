/*
 * Opens InventoryMenuActivity with the item's name as the title. No other MenuModel field is
 * passed.
 */
package com.welritor.erp.library.k.a;

import android.content.Context;
import android.content.Intent;

import com.welritor.erp.library.model.MenuModel;
import com.welritor.erp.library.ui.inventory.InventoryMenuActivity;

public class InventoryMenuAction extends BaseMenuAction {
    public InventoryMenuAction(Context context, MenuModel menuModel) {
        super(context, menuModel);
    }

    @Override
    public void run() {
        Context context = getContext();
        MenuModel model = getModel();
        Intent intent = new Intent(context, InventoryMenuActivity.class);
        intent.putExtra("title", model.name);
        // If InventoryMenuActivity is already on top, it is reused and gets the intent through
        // onNewIntent rather than a new instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
