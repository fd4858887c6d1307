package com.welritor.erp.library.ui.components;

import android.os.Bundle;

import java.util.List;

/**
 * Receives the outcome of a data select dialog.
 */
public interface DataSelectDelegate {
    /**
     * The dialog closed without a pick; message says why and may be empty.
     */
    void onCancel(String message);

    /**
     * One Bundle per picked row (see DataSelectBaseFragment.onCreateSelectedResult). Returning true
     * closes the dialog.
     */
    boolean onSelected(List<Bundle> result);
}
