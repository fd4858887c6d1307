/*
 * Converts Bundle entries to a string map and cell values to dates. Several method names lead to
 * the same bundle conversion, and toDate hands parsing to CellFormatter, turning any failure into
 * null.
 */
package com.welritor.erp.library.utils;

import android.os.Bundle;

import java.util.Date;
import java.util.HashMap;

public class JsonUtils {

    /**
     * The bundle's entries with their values as text (null stays null), ready to be sent as a JSON
     * object. A null bundle gives an empty map.
     */
    public static HashMap<String, String> bundleToMap(Bundle bundle) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                // Each value becomes its toString text, so a number such as 3 is stored as "3".
                map.put(key, value == null ? null : value.toString());
            }
        }
        return map;
    }

    /**
     * This method and the next two return the same result as bundleToMap.
     */
    public static HashMap<String, String> fromBundle(Bundle bundle) {
        return bundleToMap(bundle);
    }

    public static HashMap<String, String> toStringMap(Bundle bundle) {
        return bundleToMap(bundle);
    }

    public static HashMap<String, String> parseStringMap(Bundle bundle) {
        return bundleToMap(bundle);
    }

    /**
     * A cell value as a date: a Date as is, text through CellFormatter's parsing; null when it is
     * neither.
     */
    public static Date toDate(Object value) {
        try {
            return CellFormatter.toDate(value);
        } catch (Exception e) {
            return null;
        }
    }
}
