/*
 * Wraps a BillMenuCommandCallback as a MenuCommand: execute runs the callback, or does nothing if
 * the callback is null.
 */
package com.welritor.erp.library.ui.bill.command;

import com.welritor.erp.library.k.MenuCommand;

public class BillMenuCommand implements MenuCommand {
    public String title;
    private BillMenuCommandCallback callback;

    public BillMenuCommand(BillMenuCommandCallback callback) {
        this.callback = callback;
    }

    @Override
    public void execute() {
        if (callback != null) {
            callback.run();
        }
    }
}
