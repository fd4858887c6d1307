/*
 * For each delivered request, RequestSingleton calls exactly one of the two methods, and calls
 * neither when the request was cancelled.
 */
package com.welritor.rcp.http;

/**
 * Outcome of a queued request, delivered on the main thread.
 */
public abstract class Listener<T> {

    public abstract void onSuccess(T response);

    public abstract void onError(NetroidError error);
}
