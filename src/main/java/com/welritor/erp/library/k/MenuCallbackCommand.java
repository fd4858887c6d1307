/*
 * Adapts a MenuCallback to MenuCommand. A null callback makes execute do nothing.
 */
package com.welritor.erp.library.k;

public class MenuCallbackCommand implements MenuCommand {

    public MenuCallback callback;

    public MenuCallbackCommand(MenuCallback callback) {
        this.callback = callback;
    }

    @Override
    public void execute() {
        if (callback != null) callback.run();
    }
}
