/*
 * Wraps a titled menu entry as a MenuCommand that runs its action.
 */
package com.welritor.erp.chain.ui.pos;

import com.welritor.erp.library.k.MenuCommand;

public class PosMenuItem implements MenuCommand {

    public final String title;
    private PosMenuAction action;

    public PosMenuItem(String title, PosMenuAction action) {
        this.title = title;
        this.action = action;
    }

    @Override
    public void execute() {
        // A null action makes execute do nothing.
        if (action != null) {
            action.run();
        }
    }
}
