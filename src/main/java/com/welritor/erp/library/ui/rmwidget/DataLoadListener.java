/*
 * Callback pair for a loader: a text message, or the loaded rows as bundles.
 */
package com.welritor.erp.library.ui.rmwidget;

import android.os.Bundle;

import java.util.List;

public interface DataLoadListener {
    void onMessage(String message);
    boolean onDataLoaded(List<Bundle> dataList);
}
