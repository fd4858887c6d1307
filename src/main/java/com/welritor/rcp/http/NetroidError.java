/*
 * Checked exception used for every failure of a queued request; isRequestTimeout is public and is
 * set after construction.
 */
package com.welritor.rcp.http;

/**
 * A failed request. isRequestTimeout marks an expired session (see FacadeError): the retry
 * requests then log in again and resend.
 */
public class NetroidError extends Exception {
    public boolean isRequestTimeout;

    public NetroidError(ErrorType type, String message) {
        super(message);
    }

    public NetroidError(String message) {
        super(message);
    }

    public NetroidError(Throwable cause) {
        super(cause);
    }

    /**
     * For an error built from a cause, the message is the cause's toString.
     */
    public String getDesc() {
        return getMessage();
    }
}
