/*
 * Marks MenuCallback implementations meant for BillMenuCommand and adds no members of its own.
 */
package com.welritor.erp.library.ui.bill.command;

import com.welritor.erp.library.k.MenuCallback;

public interface BillMenuCommandCallback extends MenuCallback {
}
