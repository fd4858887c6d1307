/*
 * Checks a JSON response for an error message and returns it as (hasError, message).
 */
package com.welritor.erp.library.request;

import android.text.TextUtils;
import android.util.Pair;

import com.fasterxml.jackson.databind.JsonNode;

public class ResponseParser {

    public static Pair<Boolean, String> parseResponse(JsonNode response) {
        // The upper-case "ERROR" key wins whenever present. Otherwise path() on a missing "error"
        // gives empty text, so {"error":""} and {} both yield (false, null), while {"error":"x"}
        // yields (true, "x").
        if (!response.has("ERROR")) {
            String error = response.path("error").asText();
            if (!TextUtils.isEmpty(error)) {
                return new Pair<>(true, error);
            }
            return new Pair<>(false, null);
        } else {
            return new Pair<>(true, response.get("ERROR").asText());
        }
    }
}
