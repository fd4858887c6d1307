/*
 * Single-step action, run when a MenuCallbackCommand executes.
 */
package com.welritor.erp.library.k;

public interface MenuCallback {

    void run();
}
