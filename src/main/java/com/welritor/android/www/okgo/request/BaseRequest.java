/*
 * Holds a request's url, tag, headers and parameters; subclasses decide method and body in
 * newBuilder. newCall adds the tag and headers and creates the okhttp call on XOKHttp's current
 * client. From there, execute runs it asynchronously with a callback, and getCall wraps it in a
 * Call for an adapter. The setters merge into the existing maps and return this, so calls can be
 * chained before a run.
 */
package com.welritor.android.www.okgo.request;

import com.welritor.android.www.okgo.XOKHttp;
import com.welritor.android.www.okgo.adapter.Call;
import com.welritor.android.www.okgo.adapter.CallAdapter;
import com.welritor.android.www.okgo.callback.AbsCallback;
import com.welritor.android.www.okgo.convert.Converter;
import com.welritor.android.www.okgo.model.HttpHeaders;
import com.welritor.android.www.okgo.model.HttpParams;

import java.io.IOException;
import java.util.Map;

import okhttp3.Request;
import rx.Observable;

/**
 * Common part of GET and POST requests: tag (for cancelTag), headers, parameters, and the two
 * ways to run it (callback or Call/adapter).
 */
public abstract class BaseRequest {
    protected final String url;
    /**
     * Set on the okhttp request in newCall, so XOKHttp.cancelTag can find calls made from this
     * request.
     */
    protected Object tag;
    protected final HttpHeaders headers = new HttpHeaders();
    protected final HttpParams params = new HttpParams();

    protected BaseRequest(String url) {
        this.url = url;
    }

    public BaseRequest tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public BaseRequest headers(HttpHeaders headers) {
        if (headers != null) {
            // putAll merges: a header already present with the same name is replaced, others are
            // kept.
            this.headers.headersMap.putAll(headers.headersMap);
        }
        return this;
    }

    public BaseRequest params(HttpParams params) {
        if (params != null) {
            this.params.urlParamsMap.putAll(params.urlParamsMap);
        }
        return this;
    }

    /**
     * Method, URL and body of the request.
     */
    protected abstract Request.Builder newBuilder();

    public okhttp3.Call newCall() {
        // The tag is applied after newBuilder, so subclasses need not set it.
        Request.Builder builder = newBuilder().tag(tag);
        for (Map.Entry<String, String> header : headers.headersMap.entrySet()) {
            // header() replaces any value of that name already set by newBuilder.
            builder.header(header.getKey(), header.getValue());
        }
        // A new call is made each time, so the same request can be executed more than once.
        return XOKHttp.getInstance().getOkHttpClient().newCall(builder.build());
    }

    /**
     * Runs asynchronously. A cancelled call reports nothing.
     */
    public <T> void execute(final AbsCallback<T> callback) {
        newCall().enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                deliverError(callback, call, null, e);
            }

            @Override
            public void onResponse(final okhttp3.Call call, final okhttp3.Response response) {
                final T result;
                try {
                    // Runs on OkHttp's thread whatever the HTTP status, so the converter decides
                    // how a non-2xx reply is treated.
                    result = callback.convertSuccess(response);
                } catch (Exception e) {
                    // The converter may have left the body unread when it threw; closing frees the
                    // connection.
                    response.close();
                    deliverError(callback, call, response, e);
                    return;
                }
                XOKHttp.getInstance().getDelivery().post(new Runnable() {
                    @Override
                    public void run() {
                        // Cancellation is checked on the main thread when the callback runs, so a
                        // call cancelled after its reply arrived still reports nothing.
                        if (!call.isCanceled()) {
                            callback.onSuccess(result, call, response);
                        }
                    }
                });
            }
        });
    }

    /**
     * Posts onError to the main thread; response is null for a network failure and set when
     * conversion failed.
     */
    private static <T> void deliverError(final AbsCallback<T> callback, final okhttp3.Call call, final okhttp3.Response response, final Exception e) {
        XOKHttp.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) {
                    callback.onError(call, response, e);
                }
            }
        });
    }

    public <T> Observable<T> getCall(Converter<T> converter, CallAdapter<Observable<T>> adapter) {
        // The Call is created but not run; the adapter decides when execute happens.
        return adapter.adapt(new Call<>(this, converter));
    }
}
