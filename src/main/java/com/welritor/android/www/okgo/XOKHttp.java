/*
 * Singleton holding one OkHttpClient.Builder, the client built from it, and a main-thread Handler
 * that BaseRequest uses to deliver callbacks. Each setter changes the builder and drops the cached
 * client, so the next getOkHttpClient builds a fresh one; calls already created keep the client
 * they were made with. The static get/post/doXRequest/doERPPost only build request objects; the
 * client is fetched when BaseRequest.newCall runs. init must be called with the Application before
 * a PersistentCookieStore is created, because the store reads getContext.
 */
package com.welritor.android.www.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.welritor.android.www.erp.ERPProtocol;
import com.welritor.android.www.erp.ERPRequest;
import com.welritor.android.www.okgo.cache.CacheMode;
import com.welritor.android.www.okgo.cookie.store.PersistentCookieStore;
import com.welritor.android.www.okgo.request.GetRequest;
import com.welritor.android.www.okgo.request.PostRequest;
import com.welritor.android.www.x.XProtocol;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;

/**
 * The shared OkHttp client behind XConnectionManager. Setters change the client for calls made
 * afterwards; callbacks are delivered on the main thread.
 */
public class XOKHttp {
    /**
     * Created lazily by getInstance; the constructor installs the retry interceptor first.
     */
    private static XOKHttp instance;
    private static Application context;

    private final OkHttpClient.Builder builder = new OkHttpClient.Builder();
    private final Handler delivery = new Handler(Looper.getMainLooper());
    private OkHttpClient client;
    /**
     * Read by the retry interceptor on every timeout, so setRetryCount takes effect without
     * rebuilding the client.
     */
    private volatile int retryCount;

    private XOKHttp() {
        // A timed-out attempt is repeated up to retryCount times.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // With retryCount 2: attempts 0 and 1 time out and retry, and the timeout of
                // attempt 2 is thrown, so at most 3 tries. A count of 0 or less never retries.
                for (int attempt = 0; ; attempt++) {
                    try {
                        return chain.proceed(chain.request());
                    } catch (SocketTimeoutException e) {
                        // Only SocketTimeoutException is retried; any other IOException passes
                        // straight out.
                        if (attempt >= retryCount) {
                            throw e;
                        }
                    }
                }
            }
        });
    }

    public static void init(Application application) {
        context = application;
    }

    public static Application getContext() {
        return context;
    }

    public static synchronized XOKHttp getInstance() {
        if (instance == null) {
            instance = new XOKHttp();
        }
        return instance;
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            // Built on first use, and again after a setter has reset client to null.
            client = builder.build();
        }
        return client;
    }

    public Handler getDelivery() {
        return delivery;
    }

    public synchronized XOKHttp setConnectTimeout(long millis) {
        builder.connectTimeout(millis, TimeUnit.MILLISECONDS);
        // Dropping the cached client makes the next newCall build one with the new timeout.
        client = null;
        return this;
    }

    public synchronized XOKHttp setReadTimeOut(long millis) {
        builder.readTimeout(millis, TimeUnit.MILLISECONDS);
        client = null;
        return this;
    }

    public synchronized XOKHttp setWriteTimeOut(long millis) {
        builder.writeTimeout(millis, TimeUnit.MILLISECONDS);
        client = null;
        return this;
    }

    /**
     * Only NO_CACHE exists: nothing is cached.
     */
    public XOKHttp setCacheMode(CacheMode cacheMode) {
        return this;
    }

    /**
     * Without a cache there is nothing to expire.
     */
    public XOKHttp setCacheTime(long cacheTime) {
        return this;
    }

    /**
     * No client rebuild is needed because the interceptor reads the volatile field on each
     * attempt.
     */
    public XOKHttp setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public synchronized XOKHttp setCookieStore(PersistentCookieStore cookieStore) {
        builder.cookieJar(cookieStore);
        client = null;
        return this;
    }

    /**
     * Keeps the platform's default trust.
     */
    public XOKHttp setCertificates() {
        return this;
    }

    /**
     * Logs each request and its reply code to the java.util.logging logger named tag.
     */
    public synchronized void debug(String tag, final Level level, final boolean printException) {
        // Each call adds one more interceptor, so calling debug twice logs every request twice.
        final Logger logger = Logger.getLogger(tag);
        // Added after the retry interceptor, this one runs inside it, so every retried attempt is
        // logged on its own.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                logger.log(level, "--> " + request.method() + " " + request.url());
                try {
                    Response response = chain.proceed(request);
                    logger.log(level, "<-- " + response.code() + " " + request.url());
                    return response;
                } catch (IOException e) {
                    if (printException) {
                        logger.log(level, "<-- failed " + request.url(), e);
                    }
                    // Rethrown unchanged so the retry interceptor still sees a
                    // SocketTimeoutException.
                    throw e;
                }
            }
        });
        client = null;
    }

    public void cancelAll() {
        getOkHttpClient().dispatcher().cancelAll();
    }

    /**
     * Matches the object given to BaseRequest.tag by equals, and cancels queued as well as running
     * calls of the current client.
     */
    public void cancelTag(Object tag) {
        okhttp3.Dispatcher dispatcher = getOkHttpClient().dispatcher();
        for (okhttp3.Call call : dispatcher.queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (okhttp3.Call call : dispatcher.runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static PostRequest doXRequest(XProtocol protocol) {
        // The cast is needed because headers and params return BaseRequest; the object is still
        // the PostRequest from post.
        return (PostRequest) post(protocol.getUrl()).headers(protocol.createHeaders()).params(protocol.createParams());
    }

    /**
     * Emits the prepared request (arguments serialized) on subscription; a serializing failure
     * goes to onError.
     */
    public static Observable<ERPRequest> doERPPost(final ERPProtocol protocol) {
        // fromCallable defers serialization to subscription time, and every subscription builds a
        // new ERPRequest.
        return Observable.fromCallable(new Callable<ERPRequest>() {
            @Override
            public ERPRequest call() throws Exception {
                return new ERPRequest(protocol);
            }
        });
    }
}
