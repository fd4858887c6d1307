/*
 * A menu action that starts PosActivity, passing the menu model's menuparams as the
 * extra_billtemplateguid extra.
 */
package com.welritor.erp.chain.menu.action;

import android.content.Context;
import android.content.Intent;

import com.welritor.erp.chain.ui.pos.PosActivity;
import com.welritor.erp.library.k.a.BaseMenuAction;
import com.welritor.erp.library.model.MenuModel;

public class PosMenu extends BaseMenuAction {
    public PosMenu(Context context, MenuModel model) {
        super(context, model);
    }

    @Override
    public void run() {
        Context context = getContext();
        MenuModel model = getModel();

        Intent pos = new Intent(context, PosActivity.class);
        pos.putExtra("extra_billtemplateguid", model.menuparams);
        // With FLAG_ACTIVITY_SINGLE_TOP, a PosActivity already at the top of the task is reused
        // instead of a second copy being stacked.
        pos.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(pos);
    }
}
