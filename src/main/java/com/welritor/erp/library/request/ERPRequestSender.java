/*
 * Static helpers that send ERP requests through XConnectionManager with a SessionAuthHandler for
 * the chosen connection type. Every ERPProtocol overload ends in either sendRequestWithGuid or
 * sendRequestWithArgument. Each of these attaches a new auth handler to the protocol before
 * sending. Overloads without a connection type use "facade_app", and those without a guid ask
 * XConnectionManager to generate one. The Connect overloads go through ConnectManager instead.
 */
package com.welritor.erp.library.request;

import android.content.Context;

import com.welritor.android.network.request.Connect;
import com.welritor.android.network.request.ConnectManager;
import com.welritor.android.www.XConnectionManager;
import com.welritor.android.www.erp.ERPDelegate;
import com.welritor.android.www.erp.ERPProtocol;
import com.welritor.erp.library.session.SessionAuthHandler;

public class ERPRequestSender {

    @Deprecated
    public static void sendConnectRequest(Context context, String connectType, final Connect connect) {
        ConnectManager.getInstance().request(context, connect, new SessionAuthHandler(context, connectType));
    }

    /**
     * Shortcut for the "facade_app" connection with a caller-chosen guid.
     */
    public static <T> void sendAppRequestWithGuid(Context context, int classGuid, ERPProtocol protocol, ERPDelegate<T> delegate) {
        sendRequestWithGuid(context, "facade_app", classGuid, protocol, delegate);
    }

    public static <T> void sendRequestWithGuid(Context context, String connectType, int classGuid, ERPProtocol protocol, ERPDelegate<T> delegate) {
        if (protocol != null) {
            // The handler is attached before sending, so the request carries auth handling for
            // this connectType.
            protocol.withAuthTokenHandler(new SessionAuthHandler(context, connectType));
            // The classGuid is passed along with the request, letting the caller group requests
            // under one guid.
            XConnectionManager.getInstance().sendRequest(classGuid, protocol, delegate);
        } else {
            // A null protocol fails immediately instead of reaching the connection manager.
            throw new NullPointerException("ERPProtocol is null!");
        }
    }

    public static <T> void sendRequest(Context context, String connectType, ERPProtocol protocol, ERPDelegate<T> delegate) {
        // Uses a fresh guid from XConnectionManager for each call.
        sendRequestWithGuid(context, connectType, XConnectionManager.getInstance().generateClassGuid(), protocol, delegate);
    }

    /**
     * Fixes the connection type to "facade_app".
     */
    public static <T> void sendAppRequest(Context context, ERPProtocol protocol, ERPDelegate<T> delegate) {
        sendRequest(context, "facade_app", protocol, delegate);
    }

    /**
     * Same as sendAppRequest; this form has no connection type and so always uses "facade_app".
     */
    public static <T> void sendRequest(Context context, ERPProtocol protocol, ERPDelegate<T> delegate) {
        sendAppRequest(context, protocol, delegate);
    }

    /**
     * Forwards to the deprecated Connect path.
     */
    public static void sendRequest(Context context, String connectType, Connect connect) {
        sendConnectRequest(context, connectType, connect);
    }

    /**
     * Same as sendRequestWithGuid, with the parameters in the same order.
     */
    public static <T> void sendRequest(Context context, String connectType, int classGuid, ERPProtocol protocol, ERPDelegate<T> delegate) {
        sendRequestWithGuid(context, connectType, classGuid, protocol, delegate);
    }

    /**
     * The tag is passed through as the extra argument of sendRequestWithArgument.
     */
    public static <T> void sendRequest(Context context, String connectType, ERPProtocol protocol, Object tag, ERPDelegate<T> delegate) {
        sendRequestWithArgument(context, connectType, protocol, tag, delegate);
    }

    /**
     * Like sendRequestWithGuid, but sends an extra object with the request instead of a guid.
     */
    public static <T> void sendRequestWithArgument(Context context, String connectType, ERPProtocol protocol, Object obj, ERPDelegate<T> delegate) {
        if (protocol != null) {
            // The same handler setup as the guid path, so both paths use the same auth handling.
            protocol.withAuthTokenHandler(new SessionAuthHandler(context, connectType));
            XConnectionManager.getInstance().sendRequest(protocol, obj, delegate);
        } else {
            throw new NullPointerException("ERPProtocol is null!");
        }
    }
}
