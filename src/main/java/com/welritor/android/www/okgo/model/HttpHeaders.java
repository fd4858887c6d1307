/*
 * Request headers, kept in a map so a repeated name keeps only its last value.
 */
package com.welritor.android.www.okgo.model;

import java.util.LinkedHashMap;

/**
 * Request headers, sent in insertion order.
 */
public class HttpHeaders {
    public final LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        headersMap.put(key, value);
    }
}
