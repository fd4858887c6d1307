/*
 * Base page contract: a type code, key, text, read-only flag, and restoring params from a Bundle.
 */
package com.welritor.erp.library.ui.input.erp.pages;

import android.os.Bundle;

public interface PageSource {

    int getType();

    String getKey();

    CharSequence getText();

    void restoreParams(Bundle bundle);

    boolean isReadOnly();
}
