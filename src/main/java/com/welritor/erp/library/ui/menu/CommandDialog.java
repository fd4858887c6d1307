/*
 * Declares the contract for a command confirmation dialog, leaving storage of the handler and the
 * command item to subclasses.
 */
package com.welritor.erp.library.ui.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;

/**
 * Confirms a bill command; on confirmation the dialog posts what=1 with a bundle holding the item
 * under "MESSAGE_OBJ_KEY_MENUITEM" to its handler.
 */
public abstract class CommandDialog extends AlertDialog {
    protected CommandDialog(Context context) {
        super(context);
    }

    /**
     * Gives the dialog the handler that receives the confirmation message.
     */
    public abstract void setHandler(Handler handler);

    /**
     * Gives the dialog the command item that the confirmation message carries.
     */
    public abstract void setCommandItem(CommandMenuItem commandItem);
}
