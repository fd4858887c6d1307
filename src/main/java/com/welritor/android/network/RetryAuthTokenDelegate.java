/*
 * Given to AuthTokenHandler.auth; the handler ends a re-login through one of these two calls.
 */
package com.welritor.android.network;

public interface RetryAuthTokenDelegate {
    void authFail(String message);

    void restoreRequest();
}
