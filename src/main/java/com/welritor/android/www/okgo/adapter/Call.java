/*
 * A single-use synchronous call: execute makes the okhttp call, runs it on the calling thread, and
 * converts the body with the Converter only for a 2xx reply. cancel may come from another thread,
 * before or during execute. clone gives a fresh call for the same request.
 */
package com.welritor.android.www.okgo.adapter;

import com.welritor.android.www.okgo.convert.Converter;
import com.welritor.android.www.okgo.model.Response;
import com.welritor.android.www.okgo.request.BaseRequest;

/**
 * One synchronous execution of a request. The body is converted only for a 2xx reply; otherwise
 * it is null and the caller judges the status and headers.
 */
public class Call<T> {
    private final BaseRequest request;
    private final Converter<T> converter;
    /**
     * Set once, under the lock, by execute; a second execute sees it and throws.
     */
    private okhttp3.Call rawCall;
    private volatile boolean canceled;

    public Call(BaseRequest request, Converter<T> converter) {
        this.request = request;
        this.converter = converter;
    }

    public Response<T> execute() throws Exception {
        okhttp3.Call call;
        synchronized (this) {
            if (rawCall != null) {
                throw new IllegalStateException("Already executed.");
            }
            // The raw call is published under the lock before canceled is read, and cancel sets
            // canceled before reading rawCall. So a cancel racing with execute is seen by at least
            // one side and the raw call is cancelled.
            call = rawCall = request.newCall();
        }
        if (canceled) {
            call.cancel();
        }
        // Blocks the calling thread; a cancelled call makes execute throw an IOException.
        okhttp3.Response raw = call.execute();
        T body = null;
        if (raw.isSuccessful()) {
            body = converter.convertSuccess(raw);
        } else {
            // A non-2xx body is never read, so it is closed here; the caller gets a null body with
            // the status and headers.
            raw.close();
        }
        return new Response<>(body, raw);
    }

    @Override
    public Call<T> clone() {
        // The copy shares the request and converter but has no raw call, so it can be executed
        // again.
        return new Call<>(request, converter);
    }

    public void cancel() {
        canceled = true;
        okhttp3.Call call;
        synchronized (this) {
            call = rawCall;
        }
        if (call != null) {
            call.cancel();
        }
    }

    public boolean isCanceled() {
        return canceled;
    }
}
