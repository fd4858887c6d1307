/*
 * Wraps a JSON reply whose top level maps string keys to string values. It pulls an error message
 * from the "ERROR" entry and a typed value from the "RESULT" entry. A null or empty reply yields
 * no error and a null value.
 */
package com.welritor.erp.library.model;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.welritor.rcp.utils.JsonUtil;

import java.util.Map;

public class PostResult<T> {
    public final boolean hasError;
    public final String error;
    public final T value;

    public PostResult(String content, TypeToken<T> type) {
        if (TextUtils.isEmpty(content)) {
            hasError = false;
            error = null;
            value = null;
        } else {
            Map<String, String> nValues = JsonUtil.fromJson(content, new TypeToken<Map<String, String>>() {
            });
            if (nValues.containsKey("ERROR")) {
                error = nValues.get("ERROR");
                // hasError is true only when ERROR is present and non-empty, so an empty ERROR
                // string still sets error but leaves hasError false.
                hasError = !TextUtils.isEmpty(error);
            } else {
                hasError = false;
                error = null;
            }
            String resultString = null;
            if (nValues.containsKey("RESULT")) {
                resultString = nValues.get("RESULT");
            }
            // A missing or empty "RESULT" leaves value null; otherwise that string is parsed again
            // as its own JSON document of the given type.
            value = TextUtils.isEmpty(resultString) ? null : JsonUtil.fromJson(resultString, type);
        }
    }
}
