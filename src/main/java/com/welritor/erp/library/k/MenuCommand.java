/*
 * Command object produced by MenuProvider.createCommand.
 */
package com.welritor.erp.library.k;

public interface MenuCommand {

    void execute();
}
