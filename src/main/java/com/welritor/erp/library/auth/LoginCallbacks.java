/*
 * Declares two callback contracts for auth code: a typed receiver for an RObject result, and a
 * connection client interface that extends SimpleRxConnectManager's client interface.
 */
package com.welritor.erp.library.auth;

import com.welritor.android.network.request.RObject;
import com.welritor.android.network.request.SimpleRxConnectManager;

public class LoginCallbacks {

    public interface ResultCallback<T> {
        void onResult(RObject<T> result);
    }

    public interface ConnectClient extends SimpleRxConnectManager.IConnectClient {
    }
}
