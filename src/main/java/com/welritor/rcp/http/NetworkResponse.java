/*
 * Immutable snapshot that RequestSingleton.execute builds once the body has been read in full,
 * then hands to Request.parseNetworkResponse.
 */
package com.welritor.rcp.http;

import java.util.Map;

/**
 * A raw reply: body bytes, headers (names matched ignoring case) and the body's charset.
 */
public class NetworkResponse {
    public final int statusCode;
    public final byte[] data;
    /**
     * RequestSingleton fills it as a case-insensitive TreeMap with one value per header name.
     */
    public final Map<String, String> headers;
    /**
     * UTF-8 when the Content-Type names no charset.
     */
    public final String charset;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers, String charset) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
        this.charset = charset;
    }
}
