/*
 * Request parameters, kept in a map so a repeated key keeps only its last value; GetRequest and
 * PostRequest read it.
 */
package com.welritor.android.www.okgo.model;

import java.util.LinkedHashMap;

/**
 * Request parameters: form fields of a POST, query parameters of a GET.
 */
public class HttpParams {
    public final LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        urlParamsMap.put(key, value);
    }
}
