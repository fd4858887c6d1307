/*
 * Carries either a value or an error text. createError leaves result null, so an error is told
 * apart by exception being set.
 */
package com.welritor.android.network.request;

/**
 * A result, or the error text in exception.
 */
public class RObject<T> {
    public T result;
    public String exception;

    public RObject(T result) {
        this.result = result;
    }

    public static <T> RObject<T> createError(String exception) {
        RObject<T> object = new RObject<T>(null);
        object.exception = exception;
        return object;
    }

    public static <T> RObject<T> createError(Throwable throwable) {
        // Keeps only the throwable's message, which can itself be null, so exception may be null
        // even for an error.
        return createError(throwable.getMessage());
    }
}
