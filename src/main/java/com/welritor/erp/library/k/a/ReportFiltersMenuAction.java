/*
 * Opens ReportFiltersActivity for a menu item, sending the item's name as the report title.
 */
package com.welritor.erp.library.k.a;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welritor.erp.library.model.MenuModel;
import com.welritor.erp.library.ui.phone.ReportFiltersActivity;

public class ReportFiltersMenuAction extends BaseMenuAction {
    public ReportFiltersMenuAction(Context context, MenuModel menuModel) {
        super(context, menuModel);
    }

    @Override
    public void run() {
        Context context = getContext();
        MenuModel model = getModel();

        Intent reportFiltersIntent = new Intent(context, ReportFiltersActivity.class);
        Bundle args = new Bundle();
        args.putString("report_title", model.name);
        // As in BillTemplateMenuAction, menuparams carries the guid, here the report guid.
        args.putString("report_guid", model.menuparams);
        reportFiltersIntent.putExtras(args);
        context.startActivity(reportFiltersIntent);
    }
}
