/*
 * Receives a query string, and later a list of result Bundles, answering with a boolean.
 */
package com.welritor.erp.library.ui.DataSelect;

import android.os.Bundle;

import java.util.List;

public interface DataSelectCallback {
    void onQuery(String query);

    boolean onResults(List<Bundle> resultsList);
}
