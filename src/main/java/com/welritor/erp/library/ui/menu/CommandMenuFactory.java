/*
 * Maps a command's exec value to the dialog that confirms it and to the facade action that
 * performs it.
 */
package com.welritor.erp.library.ui.menu;

import android.content.Context;

import com.welritor.rcp.utils.StringHelper;

public class CommandMenuFactory {
    /**
     * Rejection gets a dialog with a reason field, and everything else not matched gets a plain
     * confirmation dialog. When the check against 新增() and 修改() passes, the result is null, so
     * callers must handle having no dialog.
     */
    public static CommandDialog createDialog(Context context, CommandMenuItem item) {
        CommandDialog dialog;
        if (StringHelper.equals(item.CommandExec, "驳回()")) {
            dialog = new RejectCommandDialog(context);
        } else if (StringHelper.equals(item.CommandExec, "新增()", "修改()")) {
            dialog = null;
        } else {
            dialog = new ConfirmCommandDialog(context);
        }
        return dialog;
    }

    /**
     * Compares case-insensitively and returns null for any exec value not listed, such as 批改().
     * BillCommandController.postCommand treats a null name as nothing to send.
     */
    public static String getActionName(CommandMenuItem item) {
        String actionName = null;
        String engExec = item.CommandExec;
        if (StringHelper.equalsIgnoreCase(engExec, "新增()")) {
            actionName = "Command_Add";
        } else if (StringHelper.equalsIgnoreCase(engExec, "审核()")) {
            actionName = "Command_Audit";
        } else if (StringHelper.equalsIgnoreCase(engExec, "删除()")) {
            actionName = "Command_Delete";
        } else if (StringHelper.equalsIgnoreCase(engExec, "放弃()")) {
            actionName = "Command_Giveup";
        } else if (StringHelper.equalsIgnoreCase(engExec, "修改()")) {
            actionName = "Command_Modify";
        } else if (StringHelper.equalsIgnoreCase(engExec, "通过()")) {
            actionName = "Command_OverPass";
        } else if (StringHelper.equalsIgnoreCase(engExec, "驳回()")) {
            actionName = "Command_Reject";
        } else if (StringHelper.equalsIgnoreCase(engExec, "反审()")) {
            actionName = "Command_UnAudit";
        }
        return actionName;
    }

}
