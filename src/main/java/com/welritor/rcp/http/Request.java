/*
 * Subclasses supply parseNetworkResponse and may override getHeaders, getParams and getBody, which
 * RequestSingleton reads on a worker thread to build and send the HTTP call. The retry policy and
 * the canceled flag steer that worker, and deliverSuccess and deliverError pass the outcome to the
 * listener.
 */
package com.welritor.rcp.http;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * A request for RequestSingleton's queue. The body is getBody() when that is not null, otherwise
 * the form getParams(); parseNetworkResponse runs on the queue's thread, the listener is called on
 * the main thread.
 */
public abstract class Request<T> {
    private final int method;
    private final String url;
    private final Listener<T> listener;
    /**
     * Default is 2500 ms per attempt and one retry with the timeout doubled, so 2500 ms and then
     * 5000 ms.
     */
    private DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 1, 1f);
    /**
     * Volatile because cancel may come from the main thread while the worker and the delivery
     * callback read the flag.
     */
    private volatile boolean canceled;

    /**
     * @param method 0 GET, 1 POST
     */
    public Request(int method, String url, Listener<T> listener) {
        // Any value other than 1 sends a GET without a body.
        this.method = method;
        this.url = url;
        this.listener = listener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Listener<T> getListener() {
        return listener;
    }

    public void setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    public DefaultRetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public String getCacheKey() {
        return url;
    }

    /**
     * The queue caches nothing, so every request already goes to the server.
     */
    public void setForceUpdate(boolean forceUpdate) {
    }

    /**
     * The queue caches nothing, so there is nothing to expire.
     */
    public void setCacheExpireTime(TimeUnit timeUnit, int amount) {
    }

    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    /**
     * Used only when getBody returns null; null here posts an empty form.
     */
    public Map<String, String> getParams() {
        return null;
    }

    public byte[] getBody() throws Exception {
        return null;
    }

    /**
     * Runs on a worker thread; an exception thrown here becomes a NETWORK error in the queue.
     */
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    public void deliverSuccess(T result) {
        // A null listener makes delivery do nothing.
        if (listener != null) {
            listener.onSuccess(result);
        }
    }

    public void deliverError(NetroidError error) {
        if (listener != null) {
            listener.onError(error);
        }
    }

    public void cancel() {
        // Stops delivery and further timeout retries, but not an attempt that is already in
        // flight.
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
