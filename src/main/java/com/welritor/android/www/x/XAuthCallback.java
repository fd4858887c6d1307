/*
 * Sends errors whose message equals the auth-timeout marker to unAuth instead of run; every other
 * error, and every success, reaches run as in XCallback.
 */
package com.welritor.android.www.x;

import okhttp3.Call;
import okhttp3.Response;

public abstract class XAuthCallback extends XCallback {
    public abstract void unAuth();

    @Override
    public final void onError(Call call, Response response, Exception e) {
        if (XException.isAuthTimeoutError(e)) {
            unAuth();
        } else {
            run(null, e);
        }
    }
}
