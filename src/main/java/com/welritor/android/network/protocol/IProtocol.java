/*
 * A request is described to the sender through its params and url. On a reply, hasResponseError
 * looks for the error marker in the Content-Type header. parserResponseError then turns the status
 * and that header into the message text.
 */
package com.welritor.android.network.protocol;

/**
 * What a request sends and where, and how a server error is read from the reply's Content-Type.
 */
public interface IProtocol {
    /**
     * Object, so each protocol can choose its form: FacadeProtocol returns a String map, while
     * RCPProtocol returns its raw argument object.
     */
    Object getParams();

    String getUrl();

    /**
     * The position of the error marker in contentType, or a negative number when there is none.
     */
    int hasResponseError(String contentType);

    String parserResponseError(int status, String contentType);
}
