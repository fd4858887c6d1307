/*
 * The callback that BaseClient runs on the main thread when a reply reports UNLOGIN.
 */
package com.welritor.android.network;

/**
 * Logs in again after a reply said the session expired (UNLOGIN), then reports through the
 * delegate: restoreRequest() resends the request, authFail(message) gives up.
 */
public interface AuthTokenHandler {
    void auth(RetryAuthTokenDelegate delegate);
}
