/*
 * Rejection dialog for a bill command, with a text field for the reason. Confirming sends the item
 * and the reason to the handler as message 1; the negative button only dismisses.
 */
package com.welritor.erp.library.ui.menu;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.welritor.erp.library.R;

public class RejectCommandDialog extends CommandDialog {
    private EditText reasonInput;
    /**
     * Set through setCommandItem and setHandler, which must happen before the user confirms,
     * because the positive click handler reads both fields.
     */
    private CommandMenuItem commandItem;
    private Handler handler;

    protected RejectCommandDialog(Context context) {
        super(context);
        setIconAttribute(android.R.attr.alertDialogIcon);
        setTitle("驳回确认");
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout must contain the reason EditText, which is looked up once here and read again
        // on confirm.
        View alertView = inflater.inflate(R.layout.lib_layout_commandmenu_alert_reject, null);
        reasonInput = (EditText) alertView.findViewById(R.id.lib_commandmenu_alert_reject_reason);
        setView(alertView);

        setButton(DialogInterface.BUTTON_NEGATIVE, "放弃", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        setButton(DialogInterface.BUTTON_POSITIVE, "确定驳回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("MESSAGE_OBJ_KEY_MENUITEM", commandItem);
                // The reason is sent as typed, even when empty.
                // BillCommandController.executeCommand forwards it as REJECTREASON.
                bundle.putString("MESSAGE_OBJ_KEY_REJECTREASON", reasonInput.getText().toString());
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
    }
}
