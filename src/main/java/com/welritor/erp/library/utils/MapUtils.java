/*
 * Static helpers for maps: an empty typed HashMap, and a copy of any Map reply with its keys
 * turned into strings.
 */
package com.welritor.erp.library.utils;

import java.util.HashMap;
import java.util.Map;

public class MapUtils {

    public static <K, V> HashMap<K, V> newHashMap() {
        return new HashMap<K, V>();
    }

    /**
     * A map reply (e.g. a decoded RCP hash) as a String-keyed HashMap; null for anything else.
     */
    public static HashMap<String, Object> toHashMap(Object value) {
        if (!(value instanceof Map)) {
            return null;
        }
        HashMap<String, Object> result = new HashMap<String, Object>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            // String.valueOf turns a null key into "null", and keys with the same text collapse
            // into one, the one met later winning.
            result.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        return result;
    }
}
