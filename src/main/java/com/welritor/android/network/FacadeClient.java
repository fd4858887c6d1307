/*
 * Static entry points that pass a Message, a tag and a callback on to BaseClient.send. The two
 * requestFacade forms differ only in the AuthTokenHandler they pass. request instead builds a
 * handler that reports the expired session to a FacadeCallback rather than logging in. cancel
 * forwards its tag unchanged, so it should be given the same context that was given when sending.
 */
package com.welritor.android.network;

import android.content.Context;

/**
 * Sends Messages to the servers, tagged with the given context so that cancel(context) stops
 * them. Callbacks run on the main thread.
 */
public class FacadeClient {

    public interface FacadeCallback extends BaseClient.Callback {
        /**
         * The session expired (UNLOGIN); onResult is not called for this request.
         */
        void onTokenTimeout(Message request);
    }

    public static void requestFacade(Context context, Message message, BaseClient.Callback callback) {
        requestFacade(context, message, callback, null);
    }

    /**
     * On UNLOGIN a non-null handler logs in again and the request is resent once.
     */
    public static void requestFacade(Context context, Message message, BaseClient.Callback callback, AuthTokenHandler handler) {
        BaseClient.send(context, message, handler, callback);
    }

    public static void request(Context context, final Message message, final FacadeCallback callback) {
        // The handler never touches the RetryAuthTokenDelegate it receives: neither restoreRequest
        // nor authFail is called, and the callback gets the original Message through
        // onTokenTimeout.
        BaseClient.send(context, message, new AuthTokenHandler() {
            @Override
            public void auth(RetryAuthTokenDelegate delegate) {
                callback.onTokenTimeout(message);
            }
        }, callback);
    }

    public static void cancel(Object tag) {
        BaseClient.cancel(tag);
    }
}
