/*
 * Receives a dialog's single success or cancellation outcome.
 */
package com.welritor.erp.library.ui.widget;

/**
 * Told how a dialog ended: true when its action succeeded, false when it was cancelled.
 */
public interface DialogResultListener {
    void onResult(boolean result);
}
