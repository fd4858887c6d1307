/*
 * Holds one command and runs it; setCommand must come first, or execute throws
 * NullPointerException.
 */
package com.welritor.erp.library.k;

public class MenuCommandInvoker {
    private MenuCommand command;

    public void execute() {
        command.execute();
    }

    public void setCommand(MenuCommand command) {
        this.command = command;
    }
}
