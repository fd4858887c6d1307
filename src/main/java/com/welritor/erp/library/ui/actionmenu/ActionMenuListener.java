/*
 * Callback pair through which ActionMenu reports its loaded command titles and each command's
 * outcome to the screen owning the menu.
 */
package com.welritor.erp.library.ui.actionmenu;

import com.welritor.erp.library.ui.menu.CommandMenuItem;

import java.util.ArrayList;

public interface ActionMenuListener {
    /**
     * resultCode 0 means the command succeeded; message is the server's text, null on success.
     */
    void onCommandExecuted(CommandMenuItem item, int resultCode, String message);

    /** The command titles in menu order; empty when none could be loaded. */
    void onMenuLoaded(ArrayList<String> titles);
}
