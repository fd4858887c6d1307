/*
 * Parses a comma-separated list of quoted columns without checking the format of each reference.
 */
package com.welritor.erp.library.ui.bill.edit;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class QuoteUtils {
    /**
     * Splits a QUOTECOLUMN property ("TABLE.COL,COL2") into its column references; empty parts are
     * dropped and an empty property gives an empty array.
     */
    public static String[] setupQuoteColumns(String quoteColumns) {
        List<String> columns = new ArrayList<>();
        if (!TextUtils.isEmpty(quoteColumns)) {
            // Each part is trimmed, so " A.X , ,B " gives ["A.X", "B"]; null gives the same empty
            // array as empty text.
            for (String column : quoteColumns.split(",")) {
                if (!TextUtils.isEmpty(column.trim())) {
                    columns.add(column.trim());
                }
            }
        }
        return columns.toArray(new String[0]);
    }
}
