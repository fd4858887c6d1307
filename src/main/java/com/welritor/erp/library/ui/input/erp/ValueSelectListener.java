/*
 * Callback that receives a chosen value together with its name.
 */
package com.welritor.erp.library.ui.input.erp;

public interface ValueSelectListener {
    void onValueSelected(String name, String value);
}
