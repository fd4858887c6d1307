/*
 * A selectable option offering a key, display name and enabled flag.
 */
package com.welritor.erp.library.ui.input.erp;

public interface SelectionOption {
    String getKey();

    CharSequence getName();

    boolean isEnable();
}
