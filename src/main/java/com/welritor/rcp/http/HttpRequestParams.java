/*
 * Immutable holder: the argument object is stored as given, and only the references are final.
 */
package com.welritor.rcp.http;

/**
 * One server call: handler (or full URL for form calls), method name and argument.
 */
public class HttpRequestParams {
    public final String HandlerName;
    public final String QueryType;
    public final Object Args;

    public HttpRequestParams(String handlerName, String queryType, Object args) {
        HandlerName = handlerName;
        QueryType = queryType;
        Args = args;
    }
}
