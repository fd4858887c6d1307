/*
 * Holds a search key with its values in upper case; null, empty or blank-string values are
 * dropped, so the list may be empty.
 */
package com.welritor.erp.library.ui.input.erp;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchKeyGroup {
    public final String key;
    public final List<String> values = new ArrayList<>();

    public SearchKeyGroup(String key, String[] values) {
        this.key = key;
        if (values != null && values.length > 0) {
            for (String v : values) {
                if (!TextUtils.isEmpty(v)) {
                    // Upper-cased with the default locale so matching can ignore case.
                    this.values.add(v.toUpperCase());
                }
            }
        }
    }
}
