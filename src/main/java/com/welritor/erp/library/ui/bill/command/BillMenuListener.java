/*
 * Receives the BillMenuCommand a user picks, as BillEditMenuFragment reports list clicks.
 */
package com.welritor.erp.library.ui.bill.command;

public interface BillMenuListener {
    void onCommandSelected(BillMenuCommand command);
}
