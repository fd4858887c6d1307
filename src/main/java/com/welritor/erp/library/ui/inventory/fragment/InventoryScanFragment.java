/*
 * Base for scan-driven inventory fragments: subclasses handle a scanned code in onScan, and
 * notifyInput forwards an EditText to an optional listener, doing nothing when none is set.
 */
package com.welritor.erp.library.ui.inventory.fragment;

import android.widget.EditText;

public abstract class InventoryScanFragment extends InventoryBaseFragment {

    public static interface InputListener {
        void onInput(EditText input);
    }

    private InputListener listener;

    public void notifyInput(EditText input) {
        if (listener != null) {
            listener.onInput(input);
        }
    }

    public abstract void onScan(final String code);

    public void setListener(InputListener listener) {
        this.listener = listener;
    }
}
