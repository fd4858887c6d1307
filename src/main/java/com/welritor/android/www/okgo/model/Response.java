/*
 * Returned by Call.execute: an immutable pair of the converted body and the raw okhttp response,
 * whose status and headers it passes through.
 */
package com.welritor.android.www.okgo.model;

import okhttp3.Headers;

/**
 * A converted body together with the raw HTTP response it came from.
 */
public final class Response<T> {
    /**
     * null when the reply was not 2xx, because Call.execute converts only successful bodies.
     */
    private final T body;
    private final okhttp3.Response rawResponse;

    public Response(T body, okhttp3.Response rawResponse) {
        this.body = body;
        this.rawResponse = rawResponse;
    }

    public T body() {
        return body;
    }

    public int code() {
        return rawResponse.code();
    }

    public String message() {
        return rawResponse.message();
    }

    public Headers headers() {
        return rawResponse.headers();
    }

    public boolean isSuccessful() {
        return rawResponse.isSuccessful();
    }
}
