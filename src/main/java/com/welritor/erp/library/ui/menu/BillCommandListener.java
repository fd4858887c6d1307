/*
 * Callbacks that BillCommandController invokes on each registered listener: after loading
 * commands, when a command is ready, and with each result.
 */
package com.welritor.erp.library.ui.menu;

import android.util.SparseArray;

import com.welritor.erp.library.l.b.RegistryListener;

public interface BillCommandListener extends RegistryListener {
    /**
     * commands is null when the template GUID is empty, and empty when the load request fails.
     */
    void onCommandsLoaded(boolean error, String info, SparseArray<CommandMenuItem> commands);

    void onCommandReady(CommandMenuItem commandItem);

    void onCommandResult(CommandMenuItem commandItem, int resultCode, String info);
}
