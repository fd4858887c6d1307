/*
 * A single-method interface, so an implementation can be a lambda.
 */
package com.welritor.rcp.http;

/**
 * Supplies the session token at send time.
 */
public interface IRequestToken {
    String getAuthToken();
}
