/*
 * Singleton front for Connect objects. request sends a Connect's Message with its initiator class
 * as the tag, along with its delegate. The cancel methods either stop a single Connect through its
 * Message, or stop every request tagged with a given class. setEnableLog only forwards to
 * BaseClient.
 */
package com.welritor.android.network.request;

import android.content.Context;

import com.welritor.android.network.AuthTokenHandler;
import com.welritor.android.network.BaseClient;

/**
 * Sends Connects; their delegates run on the main thread.
 */
public class ConnectManager {
    private static final ConnectManager instance = new ConnectManager();

    public static ConnectManager getInstance() {
        return instance;
    }

    public static void setEnableLog(boolean enable) {
        BaseClient.setEnableLog(enable);
    }

    public void request(Context context, Connect connect) {
        request(context, connect, null);
    }

    /**
     * On UNLOGIN a non-null handler logs in again and the request is resent once.
     */
    public void request(Context context, Connect connect, AuthTokenHandler handler) {
        // The tag is the Connect's initiator class, not the context, so cancelling by class
        // reaches this request.
        BaseClient.send(connect.initiator, connect.message, handler, connect.delegate);
    }

    public void cancelConnect(Connect connect) {
        connect.cancel();
    }

    public void cancelConnect(Class<?> initiator) {
        BaseClient.cancel(initiator);
    }

    public void destroyInitiator(Class<?> initiator) {
        // Does the same thing as cancelConnect(Class).
        BaseClient.cancel(initiator);
    }
}
