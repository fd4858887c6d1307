/*
 * Checked exception that carries only a message and no cause.
 */
package com.welritor.rcp.account;

/**
 * Raised when an account cookie cannot be stored.
 */
public class CookieException extends Exception {
    public CookieException(String message) {
        super(message);
    }
}
