/*
 * Starts either the bill template screen or a bill form detail screen, passing the caller's values
 * as intent extras. No FLAG_ACTIVITY_NEW_TASK is added, so the context is expected to be an
 * Activity.
 */
package com.welritor.erp.library.navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welritor.erp.library.ui.phone.BillFormDetailActivity;
import com.welritor.erp.library.ui.phone.BillTemplateActivity;

public class BillNavigator {

    /**
     * The right-model GUID goes under "RightModelGuid" here, while startBillFormDetail puts it
     * under "RIGHTMODEL"; each key has to match what its target screen reads.
     */
    public static void startBillTemplate(Context context, String title, String billTemplateGUID, String rightModelGUID) {
        Intent intent = new Intent(context, BillTemplateActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("TITLE", title);
        bundle.putString("BILLTEMPLATEGUID", billTemplateGUID);
        bundle.putString("RightModelGuid", rightModelGUID);

        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Passes an empty string as the expand data source code, so the extra is always present.
     */
    public static void startBillFormDetail(Context context, String title, String templateGuid, String rightModelGuid, String guid) {
        startBillFormDetail(context, title, templateGuid, "", rightModelGuid, guid);
    }

    public static void startBillFormDetail(Context context, String title, String templateGuid, String expandDatasourceCode, String rightModelGuid, String guid) {
        Intent intent = new Intent(context, BillFormDetailActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("TITLE", title);
        bundle.putString("BILLTEMPLATEGUID", templateGuid);
        bundle.putString("RIGHTMODEL", rightModelGuid);
        bundle.putString("brief_expand_datasource_code", expandDatasourceCode);
        bundle.putString("GUID", guid);

        intent.putExtras(bundle);
        context.startActivity(intent);
    }

}
