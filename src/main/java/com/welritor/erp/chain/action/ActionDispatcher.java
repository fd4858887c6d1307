/*
 * Routes a message action to a screen by its key and func. Web actions open a web page, ERP
 * actions open a report filter, a bill template or a bill form, and to-do actions open a to-do
 * event. dispatch is the entry point and reports whether any route matched, while the open methods
 * read their inputs from the action's named parameters. Opening a to-do may first sync the local
 * to-do store and retry once, falling back to the to-do list.
 */
package com.welritor.erp.chain.action;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.welritor.erp.chain.db.entity.TodoEventEntity;
import com.welritor.erp.chain.im.MessageStateHelper;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.query.ToDoQuery;
import com.welritor.erp.chain.web.WebActivityLauncher;
import com.welritor.erp.library.bi.ReportFilterActivity;
import com.welritor.erp.library.bi.model.ReportItem;
import com.welritor.erp.library.navigation.BillNavigator;

public class ActionDispatcher {

    /**
     * Looks up the to-do event by the action's GUID parameter. When it is not stored locally and
     * syncOnEmpty is true, it syncs and calls itself again with syncOnEmpty false, so a second
     * miss opens the to-do list instead of syncing again.
     */
    public static void openTodoDetail(final Context context, final ExtendedMessageAction action, boolean syncOnEmpty) {
        TodoEventEntity entity = ToDoQuery.getTodoEventByGuid(action.get("GUID"));
        if (entity == null) {
            if (syncOnEmpty) {
                ToDoQuery.syncTodoEvents(context, new ToDoQuery.SyncCallback() {
                    @Override
                    public void onFinished() {
                        openTodoDetail(context, action, false);
                    }
                });
            } else {
                openHome(context, action);
            }
        } else {
            ActivityNavigator.openTodoEvent(context, entity);
        }
    }


    /**
     * Returns false for a null action, an unknown key, or a known key whose func matches no route
     * (for example key "ERP" with an unlisted func), so the caller can handle the action itself.
     */
    public static boolean dispatch(Context context, ExtendedMessageAction action) {
        boolean handled = false;
        if (action != null) {
            if (TextUtils.equals("@@WEB", action.key) || TextUtils.equals("WEB", action.key)) {
                openWeb(context, action);
                handled = true;
            } else if (TextUtils.equals("ERP", action.key)) {
                if (TextUtils.equals("ERP_REPORT", action.func)) {
                    openReport(context, action);
                    handled = true;
                } else if (TextUtils.equals("ERP_BILLTEMPLATE", action.func)) {
                    openBillTemplate(context, action);
                    handled = true;
                } else if (TextUtils.equals("ERP_BILL", action.func)) {
                    openBill(context, action);
                    handled = true;
                }
            } else if (TextUtils.equals("TODOLIST", action.key)) {
                if (TextUtils.equals("OPEN_DETAIL", action.func)) {
                    // Passing true lets a missing event trigger one sync before giving up.
                    openTodoDetail(context, action, true);
                    handled = true;
                }
            }
        }
        return handled;
    }


    public static void openBillTemplate(Context context, ExtendedMessageAction action) {
        String billTemplateName = action.get("BILLTEMPLATE_NAME");
        String billTemplate = action.get("BILLTEMPLATE_GUID");
        // The template screen is always opened with an empty query string.
        String billQueryString = "";
        BillNavigator.startBillTemplate(context, billTemplateName, billTemplate, billQueryString);
    }

    public static void openBill(Context context, ExtendedMessageAction action) {
        String billTemplateName = action.get("BILLTEMPLATE_NAME");
        String billTemplate = action.get("BILLTEMPLATE_GUID");
        String BillGuid = action.get("BILL_GUID");
        String billQueryString = "";
        BillNavigator.startBillFormDetail(context, billTemplateName, billTemplate, billQueryString, BillGuid);

    }


    /**
     * The action is not read, so every fallback lands on the to-do event list.
     */
    public static void openHome(Context context, ExtendedMessageAction action) {
        ActivityNavigator.openToDoEvents(context);
    }

    private static void openWeb(Context context, ExtendedMessageAction action) {
        String actionUrl = MessageStateHelper.buildActionUrl(action);
        // No web screen opens when no URL can be built, yet dispatch still reports the action as
        // handled.
        if (!TextUtils.isEmpty(actionUrl)) {
            WebActivityLauncher.startWebActivity(context, actionUrl, action.name, null);
        }
    }

    private static void openReport(Context context, ExtendedMessageAction action) {
        Intent intent = new Intent(context, ReportFilterActivity.class);
        Bundle extras = new Bundle();
        // Points the report screen at the "facade_app" facade, the same one
        // FacadeLoginManager.requireLogin checks.
        extras.putString("TARGET_COOKIE_KEY", "facade_app");
        String reportTitle = action.get("REPORT_NAME");
        extras.putString("report_title", reportTitle);
        String reportCode = action.get("REPORT_CODE");
        // The report item is built from an empty first field, the report code, the "table" type
        // and the title read above.
        extras.putParcelable("report", new ReportItem("", reportCode, "table", reportTitle));

        intent.putExtras(extras);
        context.startActivity(intent);
    }

}
