/*
 * Sends Request objects over OkHttp on a pool of four threads and returns each outcome through a
 * main-thread Handler. addToRequestQueue hands a request to perform, which calls execute to build
 * and send the HTTP call with timeout retries. perform lets the request parse a 2xx reply and
 * wraps every other outcome in a NETWORK NetroidError. Delivery checks the canceled flag once more
 * on the main thread, so a request cancelled before then never reaches its listener.
 */
package com.welritor.rcp.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

/**
 * The request queue: runs each request on a worker thread with its retry policy and delivers the
 * outcome on the main thread, unless the request was cancelled meanwhile.
 */
public class RequestSingleton {
    /**
     * Created on first use under the class lock and kept for the life of the process.
     */
    private static RequestSingleton instance;

    /**
     * Base client; each attempt derives a client with its own timeouts through newBuilder, which
     * shares this client's connection pool and dispatcher.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * At most four requests run at once, and the rest wait in the executor's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    /**
     * Posts outcomes to the main looper, so Listener callbacks run on the main thread.
     */
    private final Handler delivery = new Handler(Looper.getMainLooper());

    private RequestSingleton() {
    }

    public static synchronized RequestSingleton getInstance(Context context) {
        if (instance == null) {
            instance = new RequestSingleton();
        }
        return instance;
    }

    public <T> void addToRequestQueue(final Request<T> request) {
        // Returns at once; requests on the four threads can complete in any order.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                perform(request);
            }
        });
    }

    private <T> void perform(final Request<T> request) {
        Response<T> parsed;
        try {
            NetworkResponse response = execute(request);
            // Any 2xx status is parsed; a 404, for example, becomes an error with the message HTTP
            // 404.
            if (response.statusCode / 100 == 2) {
                parsed = request.parseNetworkResponse(response);
            } else {
                parsed = Response.error(new NetroidError(ErrorType.NETWORK, "HTTP " + response.statusCode));
            }
        } catch (Exception e) {
            // Catches failures in building, sending, reading and parsing alike, including
            // exceptions from getBody.
            parsed = Response.error(new NetroidError(ErrorType.NETWORK, e.toString()));
        }
        // Copied to a final local so that the anonymous Runnable can capture it.
        final Response<T> result = parsed;
        delivery.post(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread just before delivery, so a cancel() made on that
                // thread before this runs suppresses the callback.
                if (request.isCanceled()) {
                    return;
                }
                if (result.isSuccess()) {
                    request.deliverSuccess(result.result);
                } else {
                    request.deliverError(result.error);
                }
            }
        });
    }

    private NetworkResponse execute(Request<?> request) throws Exception {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        // Headers are set before the body, so for a raw body the request's own Content-Type is the
        // one sent.
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if (request.getMethod() == 1) {
            byte[] body = request.getBody();
            if (body != null) {
                // No media type, so the request's own Content-Type header is kept.
                builder.post(RequestBody.create(null, body));
            } else {
                FormBody.Builder form = new FormBody.Builder();
                Map<String, String> params = request.getParams();
                if (params != null) {
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        // A null parameter value is sent as an empty string.
                        form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
                    }
                }
                builder.post(form.build());
            }
        }
        okhttp3.Request httpRequest = builder.build();
        DefaultRetryPolicy policy = request.getRetryPolicy();
        int timeout = policy.timeoutMs;
        // Attempt 0 is the first try; at most maxRetries more follow, each one only after a
        // timeout.
        for (int attempt = 0; ; attempt++) {
            OkHttpClient attemptClient = client.newBuilder()
                    .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                    .build();
            try {
                okhttp3.Response reply = attemptClient.newCall(httpRequest).execute();
                // Case-insensitive so that callers find Content-Type in any spelling; a repeated
                // header keeps only the value reply.header returns, which is its last one.
                Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (String name : reply.headers().names()) {
                    headers.put(name, reply.header(name));
                }
                // The body is read in full inside the retry loop, so a timeout while reading it
                // also leads to a retry.
                return new NetworkResponse(reply.code(), reply.body().bytes(), headers, charsetOf(reply.header("Content-Type")));
            } catch (SocketTimeoutException e) {
                if (attempt >= policy.maxRetries || request.isCanceled()) {
                    throw e;
                }
                // The timeout grows by multiplier times itself: 2500 with multiplier 1 becomes
                // 5000, then 10000.
                timeout += (int) (timeout * policy.backoffMultiplier);
            }
        }
    }

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                // Parts are trimmed and matched ignoring case, and the value is returned as
                // written; text/plain; Charset=ISO-8859-1 gives ISO-8859-1.
                if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                    return part.substring(8);
                }
            }
        }
        return "UTF-8";
    }
}
