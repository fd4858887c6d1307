/*
 * Bridges the network layer's AuthTokenHandler to LoginHelper. auth starts a login with the saved
 * token for facadeKey and maps each LoginCallback outcome onto the RetryAuthTokenDelegate it was
 * given.
 */
package com.welritor.erp.library.session;

import android.content.Context;

import com.welritor.android.network.AuthTokenHandler;
import com.welritor.android.network.RetryAuthTokenDelegate;
import com.welritor.erp.library.account.LoginCallback;
import com.welritor.erp.library.account.LoginHelper;

/**
 * When an ERP facade reports an expired session, logs in again with the credentials saved for
 * that facade key and then lets the request retry, or fails it with the login error.
 */
public class SessionAuthHandler implements AuthTokenHandler {

    private final Context context;
    private final String facadeKey;

    public SessionAuthHandler(Context context, String facadeKey) {
        this.context = context;
        this.facadeKey = facadeKey;
    }

    @Override
    public void auth(final RetryAuthTokenDelegate delegate) {
        // Only onSuccess calls restoreRequest, so a waiting request is retried only after a
        // successful login. onError and onFailure both end it through authFail with the login
        // message, and the facade name is not used.
        LoginHelper.loginWithSavedToken(context, facadeKey, new LoginCallback() {
            @Override
            public void onSuccess(String message) {
                delegate.restoreRequest();
            }

            @Override
            public void onError(String facade, String message) {
                delegate.authFail(message);
            }

            @Override
            public void onFailure(String facade, String message) {
                delegate.authFail(message);
            }
        });
    }
}
