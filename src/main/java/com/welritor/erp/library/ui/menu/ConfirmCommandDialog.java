/*
 * A confirmation dialog for a bill command. The positive button hands the item back to a handler
 * as message 1; the negative button only dismisses the dialog.
 */
package com.welritor.erp.library.ui.menu;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.welritor.erp.library.utils.DateConverter;
import com.welritor.rcp.utils.StringHelper;

public class ConfirmCommandDialog extends CommandDialog {
    private CommandMenuItem commandItem;
    private Handler handler;

    protected ConfirmCommandDialog(Context context) {
        super(context);
        setIconAttribute(android.R.attr.alertDialogIcon);
        setButton(DialogInterface.BUTTON_NEGATIVE, "放弃", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // setHandler and setCommandItem must have been called before the user confirms.
                // The bundle key matches the one BillCommandController.executeCommand reads.
                Bundle bundle = new Bundle();
                bundle.putSerializable("MESSAGE_OBJ_KEY_MENUITEM", commandItem);
                Message.obtain(handler, 1, bundle).sendToTarget();
            }
        });
    }

    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void setCommandItem(CommandMenuItem commandItem) {
        this.commandItem = commandItem;
        String title;
        // When CommandExec equals 审核, the title shows the audit confirmation text with the current
        // time, formatted yyyy-MM-dd HH:mm:ss, on a second line. Otherwise it asks for
        // confirmation with the command name between tabs and brackets.
        if (StringHelper.equals(commandItem.CommandExec, "审核")) {
            String formatDate = DateConverter.formatOrNull(DateConverter.now(), "yyyy-MM-dd HH:mm:ss");
            String dateText = String.format("\n审核日期:%s", formatDate);
            title = "审核确认" + dateText;
        } else {
            title = String.format("是否确认要\t[%s]\t此记录?", commandItem.CommandName);
        }
        setTitle(title);
    }
}
