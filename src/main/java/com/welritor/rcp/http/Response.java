/*
 * Carries either a parsed result or a NetroidError; RequestSingleton picks the callback by
 * isSuccess.
 */
package com.welritor.rcp.http;

/**
 * A parsed reply: the result, or the error when the reply carries one.
 */
public class Response<T> {
    public final T result;
    public final NetroidError error;

    private Response(T result, NetroidError error) {
        this.result = result;
        this.error = error;
    }

    public static <T> Response<T> success(T result, NetworkResponse response) {
        return new Response<>(result, null);
    }

    public static <T> Response<T> error(NetroidError error) {
        return new Response<>(null, error);
    }

    public boolean isSuccess() {
        // Success depends on the error alone, so success(null, ...) counts as a success with a
        // null result.
        return error == null;
    }
}
