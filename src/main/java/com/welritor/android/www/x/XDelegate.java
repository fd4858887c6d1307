/*
 * Callback contract for a JSON call.
 */
package com.welritor.android.www.x;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Result of an XConnectionManager call: the parsed reply, or the error (one of them is null).
 */
public interface XDelegate {
    void run(JsonNode result, Exception e);
}
