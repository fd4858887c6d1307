/*
 * A RuntimeException that carries only a message, so it can be thrown from inside Rx operators
 * without a throws clause.
 */
package com.welritor.android.rx;

/**
 * Failure raised inside an Rx chain (e.g. a server error message), delivered to the error action.
 */
public class RxException extends RuntimeException {

    public RxException(String message) {
        super(message);
    }
}
