/*
 * Starts a screen from a broadcast intent that carries a request type and JSON parameters.
 * onReceive passes the intent to launchIntent, which asks resolveIntent for a target and starts it
 * in a new task. resolveIntent handles only request type 0: it parses EXTRA_REQUESTPARAMS into a
 * MenuModel and lets resolveMenuIntent choose the screen. Both resolve methods are protected and
 * return null when nothing matches, so a subclass can add cases, and a null result starts nothing.
 */
package com.welritor.erp.library.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welritor.erp.library.model.MenuModel;
import com.welritor.erp.library.ui.phone.BillTemplateActivity;
import com.welritor.erp.library.ui.phone.MenuDetailActivity;
import com.welritor.erp.library.ui.phone.ReportFiltersActivity;

/**
 * 启动跳转的Receiver
 */
public class JumpBaseReceiver extends BroadcastReceiver {

    /**
     * Only a non-null result is started, so unknown request types, empty parameters and unmatched
     * menu types end silently.
     */
    private void launchIntent(Context context, Intent resolvedIntent) {
        Intent intent = resolveIntent(context, resolvedIntent);
        if (intent != null) {
            // The receiver's Context is not an Activity, and Android needs FLAG_ACTIVITY_NEW_TASK
            // to start an activity from such a context; setFlags also replaces any flags the
            // resolved intent already had.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Subclasses override this to map other request types; returning null means the broadcast is
     * ignored.
     */
    protected Intent resolveIntent(Context context, Intent resolvedIntent) {
        Intent intent = null;
        // A missing EXTRA_REQUESTTYPE reads as -1, which matches no case, so the method returns
        // null.
        switch (resolvedIntent.getIntExtra("EXTRA_REQUESTTYPE", -1)) {
            case 0:
                String requestParams = resolvedIntent.getStringExtra("EXTRA_REQUESTPARAMS");
                if (!TextUtils.isEmpty(requestParams)) {
                    // Gson throws on malformed JSON, and nothing here catches it; JSON that parses
                    // to null, such as the literal null, is skipped by the check below.
                    MenuModel menuModel = new Gson().fromJson(requestParams, new TypeToken<MenuModel>() {
                    }.getType());
                    if (menuModel != null) {
                        intent = resolveMenuIntent(context, menuModel);
                    }
                }
                break;
        }
        return intent;
    }

    /**
     * Maps menutype to a screen. 0 opens the menu detail keyed by mainkey. 1 and 2 pass menuparams
     * as the bill template or report GUID, 1 with the menu's right model GUID. Any other type
     * returns null.
     */
    protected Intent resolveMenuIntent(Context context, MenuModel menuModel) {
        Intent intent = null;
        switch (menuModel.menutype) {
            case 0:
                intent = new Intent(context, MenuDetailActivity.class);
                Bundle data = new Bundle();
                data.putString("menuparent_key", menuModel.mainkey);
                data.putString("menuparent_name", menuModel.name);
                intent.putExtras(data);
                break;
            case 1:
                intent = new Intent(context, BillTemplateActivity.class);
                Bundle billData = new Bundle();
                billData.putString("TITLE", menuModel.name);
                billData.putString("BILLTEMPLATEGUID", menuModel.menuparams);
                billData.putString("RightModelGuid", menuModel.rightModelGuid);
                intent.putExtras(billData);
                break;
            case 2:
                intent = new Intent(context, ReportFiltersActivity.class);
                Bundle reportData = new Bundle();
                reportData.putString("report_title", menuModel.name);
                reportData.putString("report_guid", menuModel.menuparams);
                intent.putExtras(reportData);
                break;
        }
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // All work runs synchronously on the broadcast's thread, and the receiver keeps no state
        // between broadcasts.
        launchIntent(context, intent);
    }
}
