/*
 * Extended select delegate with one extra callback for a search that returns nothing.
 */
package com.welritor.erp.library.ui.components;

/**
 * A select delegate that wants to hear about a search without results apart from onCancel.
 */
public interface DataSelectEmptyDelegate extends DataSelectDelegate {
    void onNoQueryData(String message);
}
