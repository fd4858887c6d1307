/*
 * Pairs the protocol that was sent with the parsed reply. Every IProtocol method forwards to the
 * sent protocol, so code that holds only the reply can still read its url and params. getResponse
 * returns the parsed value without any cast.
 */
package com.welritor.android.network.protocol;

/**
 * A sent protocol together with its parsed reply.
 */
public class ResponseProtocol<T> implements IProtocol {
    private final IProtocol request;
    private final T response;

    /**
     * request must not be null, since every forwarding method dereferences it; response may be
     * null when the parser returned null.
     */
    public ResponseProtocol(IProtocol request, T response) {
        this.request = request;
        this.response = response;
    }

    public T getResponse() {
        return response;
    }

    @Override
    public Object getParams() {
        return request.getParams();
    }

    @Override
    public String getUrl() {
        return request.getUrl();
    }

    @Override
    public int hasResponseError(String contentType) {
        return request.hasResponseError(contentType);
    }

    @Override
    public String parserResponseError(int status, String contentType) {
        return request.parserResponseError(status, contentType);
    }
}
