/*
 * Sends HTTP requests through the shared XOKHttp client and hands each outcome to the caller's
 * delegate or callback. Most send methods tag the request so XOKHttp can cancel it by tag. The
 * sendXRequest and sendXAuthRequest paths instead run the request as an Rx subscription and group
 * it under an integer guid in the subscriptions map. Each such subscription is registered after it
 * starts and removed by a terminate hook, so a guid's group disappears once its last request ends.
 * ERP requests that fail with an auth timeout ask the protocol to re-authenticate, and on success
 * they resend the same request.
 */
package com.welritor.android.www;

import android.app.Application;
import android.util.SparseArray;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.network.RetryAuthTokenDelegate;
import com.welritor.android.www.erp.ERPCallback;
import com.welritor.android.www.erp.ERPDelegate;
import com.welritor.android.www.erp.ERPException;
import com.welritor.android.www.erp.ERPProtocol;
import com.welritor.android.www.erp.ERPRequest;
import com.welritor.android.www.erp.ERPResponse;
import com.welritor.android.www.okgo.XOKHttp;
import com.welritor.android.www.okgo.cache.CacheMode;
import com.welritor.android.www.okgo.cookie.store.PersistentCookieStore;
import com.welritor.android.www.okgo.model.HttpHeaders;
import com.welritor.android.www.okgo.model.HttpParams;
import com.welritor.android.www.okgo.request.GetRequest;
import com.welritor.android.www.okgo.request.PostRequest;
import com.welritor.android.www.x.JsonNodeConvert;
import com.welritor.android.www.x.NormalJsonCallback;
import com.welritor.android.www.x.XAdapter;
import com.welritor.android.www.x.XAuthCallback;
import com.welritor.android.www.x.XAuthDelegate;
import com.welritor.android.www.x.XCallback;
import com.welritor.android.www.x.XDelegate;
import com.welritor.android.www.x.XException;
import com.welritor.android.www.x.XProtocol;

import java.util.logging.Level;

import okhttp3.Call;
import okhttp3.Response;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class XConnectionManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * before the constructor has finished.
     */
    private static volatile XConnectionManager instance = null;
    /**
     * Maps a guid to the live Rx subscriptions started under it. addSubscription creates entries,
     * releaseOnTerminate shrinks them, and cancelSubscription and cancelAllRequest drop them.
     */
    private final SparseArray<CompositeSubscription> subscriptions = new SparseArray<>();

    /**
     * Next guid to hand out. It starts at 1, so successive generateClassGuid calls return 1, 2, 3
     * and so on.
     */
    private int classGuid = 1;

    /**
     * Package-private, so code outside this package obtains the object through getInstance.
     */
    XConnectionManager() {
    }

    /**
     * Covers both request paths: it unsubscribes every guid group and then tells XOKHttp to cancel
     * every call, including the tag-based ones.
     */
    public void cancelAllRequest() {
        int length = subscriptions.size();
        for (int i = 0; i < length; i++) {
            CompositeSubscription subscription = subscriptions.valueAt(i);
            if (subscription != null) {
                subscription.unsubscribe();
            }
        }
        // Cleared only after the loop, so no entry is removed while the loop is still walking the
        // map by index.
        subscriptions.clear();
        XOKHttp.getInstance().cancelAll();
    }

    /**
     * A null tag is ignored, so it never reaches cancelTag.
     */
    public void cancelRequest(Object tag) {
        if (tag != null) {
            XOKHttp.getInstance().cancelTag(tag);
        }
    }

    /**
     * The int is boxed to an Integer tag. The guid-first overloads of sendGetRequest,
     * sendPostRequest and sendRequest use that same form as their tag.
     */
    public void cancelRequestsForGuid(int guid) {
        XOKHttp.getInstance().cancelTag(guid);
    }

    @Deprecated
    public void cancelXRequest(int classGuid) {
        // A guid may have been used on either path, so this cancels its Rx group and also any
        // XOKHttp call tagged with it.
        cancelSubscription(classGuid);
        cancelRequest(classGuid);
    }

    /**
     * Post-increment returns the current value and then advances it. For example, the first call
     * returns 1 and leaves the counter at 2.
     */
    public int generateClassGuid() {
        return classGuid++;
    }

    /**
     * The local copy reads the volatile field only once on the fast path. The second null check
     * inside the lock stops two racing threads from each building an instance.
     */
    public static XConnectionManager getInstance() {
        XConnectionManager localInstance = instance;
        if (localInstance == null) {
            synchronized (XConnectionManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new XConnectionManager();
                }
            }
        }
        return localInstance;
    }

    public void initDefault(Application application) {
        initDefault(application, false);
    }

    /**
     * Sets connect, read and write timeouts of 60000 ms (60 s) each, turns caching off with a
     * cache time of -1, allows 3 timeout retries and keeps cookies in a PersistentCookieStore. Any
     * exception during setup is printed and swallowed, so this method does not throw. INFO logging
     * under "XHTTP" is turned on only when enableDebug is true.
     */
    public void initDefault(Application application, boolean enableDebug) {
        XOKHttp.init(application);
        try {
            XOKHttp.getInstance()
                    //全局的连接超时时间
                    .setConnectTimeout(60000L)
                            //全局的读取超时时间
                    .setReadTimeOut(60000L)
                            //全局的写入超时时间
                    .setWriteTimeOut(60000L)
                            //全局的缓存模式
                    .setCacheMode(CacheMode.NO_CACHE)
                            //全局的缓存过期时间
                    .setCacheTime(-1L)
                            //全局的超时重试次数
                    .setRetryCount(3)
                            //全局的cookie存储方式
                    .setCookieStore(new PersistentCookieStore())
                    .setCertificates();
            if (enableDebug) {
                XOKHttp.getInstance().debug("XHTTP", Level.INFO, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登陆协议
     *
     * @param classGuid 请求标识
     * @param protocol  {@link XProtocol}
     * @param delegate  回调
     */
    public void sendAuthRequest(int classGuid, XProtocol protocol, XAuthDelegate delegate) {
        // Forwards to sendXAuthRequest, so this request is tracked in the guid's subscription
        // group rather than by tag.
        sendXAuthRequest(classGuid, protocol, delegate);
    }

    /**
     * 登陆协议
     *
     * @param protocol {@link XProtocol}
     * @param tag      请求标识
     * @param delegate 回调，{@link JsonNode}
     */
    @Deprecated
    public void sendAuthRequest(XProtocol protocol, final Object tag, final XAuthDelegate delegate) {
        ((PostRequest) XOKHttp.doXRequest(protocol).tag(tag)).execute(new XAuthCallback() {
            // With a null delegate, both unAuth and run do nothing, and the result is dropped.
            @Override
            public void unAuth() {
                if (delegate != null) {
                    delegate.unAuth();
                }
            }

            @Override
            public void run(JsonNode result, Exception e) {
                if (delegate != null) {
                    delegate.run(result, e);
                }
            }
        });
    }

    /**
     * 发送GET请求
     *
     * @param classGuid
     * @param url
     * @param delegate
     */
    public void sendGetRequest(final int classGuid, String url, final XDelegate delegate) {
        // classGuid becomes the request tag, so cancelRequestsForGuid(classGuid) can stop this
        // request.
        sendGetRequest(url, classGuid, delegate);
    }

    /**
     * 发送GET请求
     *
     * @param url
     * @param tag
     * @param delegate
     */
    public void sendGetRequest(String url, final Object tag, final XDelegate delegate) {
        ((GetRequest) XOKHttp.get(url).tag(tag)).execute(new NormalJsonCallback() {
            @Override
            public void onSuccess(JsonNode result, Call call, Response response) {
                if (delegate != null) {
                    delegate.run(result, null);
                }
            }

            @Override
            public final void onError(Call call, Response response, Exception e) {
                if (delegate != null) {
                    delegate.run(null, e);
                }
            }
        });
    }

    /**
     * 发送POST请求
     *
     * @param classGuid
     * @param url
     * @param headers
     * @param params
     * @param tag
     * @param delegate
     */
    public void sendPostRequest(int classGuid, String url, HttpHeaders headers, HttpParams params, Object tag, XDelegate delegate) {
        // classGuid is passed on as the request tag, which lets cancelRequestsForGuid(classGuid)
        // reach it.
        sendPostRequest(url, headers, params, classGuid, delegate);
    }

    /**
     * 发送POST请求
     *
     * @param url
     * @param headers
     * @param params
     * @param tag
     * @param delegate
     */
    public void sendPostRequest(String url, HttpHeaders headers, HttpParams params, Object tag, final XDelegate delegate) {
        ((PostRequest) XOKHttp.post(url).tag(tag).headers(headers).params(params)).execute(new NormalJsonCallback() {
            @Override
            public void onSuccess(JsonNode result, Call call, Response response) {
                if (delegate != null) {
                    delegate.run(result, null);
                }
            }

            @Override
            public final void onError(Call call, Response response, Exception e) {
                if (delegate != null) {
                    delegate.run(null, e);
                }
            }
        });
    }

    /**
     * 发起ERP请求
     *
     * @param classGuid
     * @param protocol
     * @param delegate
     * @param <T>
     */
    public <T> void sendRequest(int classGuid, ERPProtocol protocol, ERPDelegate<T> delegate) {
        // Uses classGuid as the tag of the ERP request. The same guid is also passed to the resend
        // after a successful re-auth.
        sendRequest(protocol, classGuid, delegate);
    }

    /**
     * 发起请求
     *
     * @param classGuid
     * @param protocol
     * @param callback
     */
    public void sendRequest(int classGuid, XProtocol protocol, XCallback callback) {
        sendRequest(protocol, classGuid, callback);
    }

    /**
     * 发起请求
     *
     * @param classGuid
     * @param protocol
     * @param delegate
     */
    public void sendRequest(int classGuid, XProtocol protocol, XDelegate delegate) {
        sendRequest(protocol, classGuid, delegate);
    }

    /**
     * 发起ERP请求
     *
     * @param protocol
     * @param tag
     * @param delegate
     * @param <T>
     */
    public <T> void sendRequest(final ERPProtocol protocol, final Object tag, final ERPDelegate<T> delegate) {
        // doERPPost yields the ERPRequest asynchronously. The request is tagged and executed
        // inside the first action. If building it fails, the second action reports the converted
        // error to the delegate instead.
        XOKHttp.doERPPost(protocol).subscribe(new Action1<ERPRequest>() {
            @Override
            public void call(ERPRequest request) {
                ERPRequest erpRequest = (ERPRequest) request.tag(tag);
                erpRequest.execute(new ERPCallback<T>(protocol) {
                    @Override
                    public void onSuccess(ERPResponse<T> response, Call call, Response httpResponse) {
                        // A response can carry a business error even when HTTP succeeds. For an
                        // auth-timeout error, retryAuthRequest returns true when the protocol has
                        // an auth handler, which sets canRetry to false. The delegate is then not
                        // called here; it is called later by authFail or by the resent request.
                        // Without a handler, the delegate gets the data together with the error.
                        if (response.error != null) {
                            boolean canRetry = true;
                            if (response.error.isAuthTimeoutError()) {//登陆超时错误，尝试重新登陆并重连
                                canRetry = !retryAuthRequest(protocol, tag, delegate);
                            }
                            if (canRetry) {
                                if (delegate != null) {
                                    delegate.run(response.data, response.error);
                                }
                            }
                        } else {
                            if (delegate != null) {
                                delegate.run(response.data, null);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Transport failures follow the same rule: only an ERPException flagged as
                        // auth timeout tries re-auth. Any other exception goes straight to the
                        // delegate with a null result.
                        boolean canRetry = true;
                        if (e instanceof ERPException) {
                            ERPException erpException = (ERPException) e;
                            if (erpException.isAuthTimeoutError()) {//登陆超时错误，尝试重新登陆并重连
                                canRetry = !retryAuthRequest(protocol, tag, delegate);
                            }
                        }
                        if (canRetry) {
                            if (delegate != null) {
                                delegate.run(null, e);
                            }
                        }
                    }
                });
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Reached when the ERP request could not be produced, so no HTTP call was made.
                if (delegate != null) {
                    delegate.run(null, XException.toException(throwable));
                }
            }
        });

    }

    /**
     * 发起请求
     *
     * @param protocol
     * @param tag
     * @param callback
     */
    public void sendRequest(XProtocol protocol, final Object tag, XCallback callback) {
        ((PostRequest) XOKHttp.doXRequest(protocol).tag(tag)).execute(callback);
    }

    /**
     * 发起请求
     *
     * @param protocol
     * @param tag
     * @param delegate
     */
    public void sendRequest(XProtocol protocol, final Object tag, final XDelegate delegate) {
        ((PostRequest) XOKHttp.doXRequest(protocol).tag(tag)).execute(new XCallback() {
            @Override
            public void run(JsonNode result, Exception e) {
                if (delegate != null) {
                    delegate.run(result, e);
                }
            }
        });
    }

    /**
     * 登陆协议
     *
     * @param classGuid 请求标识
     * @param protocol  {@link XProtocol}
     * @param delegate  回调
     */
    public void sendXAuthRequest(int classGuid, XProtocol protocol, final XAuthDelegate delegate) {
        // The request gets no tag, so it can only be cancelled through the guid's subscription
        // group, for example with cancelXRequest.
        PostRequest request = (PostRequest) XOKHttp.post(protocol.getUrl()).headers(protocol.createHeaders()).params(protocol.createParams());
        // The one-element array lets the terminate hook refer to the Subscription that subscribe
        // has not yet returned. If the call ends before assignment, the hook sees null and does
        // nothing. addSubscription then skips the already-unsubscribed result.
        final Subscription[] holder = new Subscription[1];
        // observeOn delivers the delegate callbacks on the Android main thread. doAfterTerminate
        // runs the cleanup after those callbacks have finished.
        holder[0] = request.getCall(new JsonNodeConvert() {
        }, XAdapter.create()).observeOn(AndroidSchedulers.mainThread()).doAfterTerminate(releaseOnTerminate(classGuid, holder)).subscribe(new Action1<JsonNode>() {
            @Override
            public void call(JsonNode result) {
                if (delegate != null) {
                    delegate.run(result, null);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // An error whose message is an auth timeout goes to unAuth instead of run, so run
                // never receives that error.
                if (delegate != null) {
                    //捕获到登陆超时的异常，提示退出重登
                    if (XException.isAuthTimeoutError(throwable.getMessage())) {
                        delegate.unAuth();
                    } else {
                        delegate.run(null, XException.toException(throwable));
                    }
                }
            }
        });
        // Registered only after subscribe has returned and filled holder[0].
        addSubscription(classGuid, holder[0]);
    }

    /**
     * 发送请求，{@link XDelegate}
     *
     * @param protocol
     * @param delegate
     */
    public int sendXRequest(XProtocol protocol, final XDelegate delegate) {
        // Each call allocates a fresh guid and returns it, so the caller can later cancel just
        // this request through that guid.
        int classGuid = generateClassGuid();
        sendXRequest(classGuid, protocol, delegate);
        return classGuid;
    }

    /**
     * 发送请求，{@link XDelegate}
     *
     * @param classGuid
     * @param protocol
     * @param delegate
     */
    public void sendXRequest(int classGuid, XProtocol protocol, final XDelegate delegate) {
        // Same pipeline as sendXAuthRequest, except that every error, auth timeouts included, goes
        // to delegate.run.
        PostRequest request = (PostRequest) XOKHttp.post(protocol.getUrl()).headers(protocol.createHeaders()).params(protocol.createParams());
        final Subscription[] holder = new Subscription[1];
        holder[0] = request.getCall(new JsonNodeConvert() {
        }, XAdapter.create()).observeOn(AndroidSchedulers.mainThread()).doAfterTerminate(releaseOnTerminate(classGuid, holder)).subscribe(new Action1<JsonNode>() {
            @Override
            public void call(JsonNode result) {
                if (delegate != null) {
                    delegate.run(result, null);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (delegate != null) {
                    delegate.run(null, XException.toException(throwable));
                }
            }
        });
        addSubscription(classGuid, holder[0]);
    }

    /**
     * The key is checked first, so an unknown guid returns null instead of a composite.
     */
    private CompositeSubscription getSubscription(int classGUid) {
        if (subscriptions.indexOfKey(classGUid) >= 0) {
            return subscriptions.get(classGUid);
        }
        return null;
    }

    /**
     * Builds the hook that removes this request from its guid group and drops the group once it is
     * empty. For example, with two requests under guid 5, the first to finish leaves one in the
     * group and the second removes key 5. If the group was already cancelled, the lookup gives
     * null and nothing happens.
     */
    private Action0 releaseOnTerminate(final int classGuid, final Subscription[] holder) {
        return new Action0() {
            @Override
            public void call() {
                CompositeSubscription composite = getSubscription(classGuid);
                if (composite != null && holder[0] != null) {
                    composite.remove(holder[0]);
                    if (!composite.hasSubscriptions()) {
                        subscriptions.remove(classGuid);
                    }
                }
            }
        };
    }

    /**
     * A subscription that has already ended is skipped, so no finished request is kept. A guid's
     * group is created lazily on its first live subscription.
     */
    private void addSubscription(int classGuid, Subscription subscription) {
        if (subscription.isUnsubscribed()) {
            return;
        }
        CompositeSubscription composite = getSubscription(classGuid);
        if (composite == null) {
            composite = new CompositeSubscription();
            subscriptions.put(classGuid, composite);
        }
        composite.add(subscription);
    }

    /**
     * Unsubscribing stops delivery to the delegates of every request under this guid. An unknown
     * guid is a no-op.
     */
    private void cancelSubscription(int classGuid) {
        CompositeSubscription compositeSubscription = getSubscription(classGuid);
        if (compositeSubscription != null) {
            compositeSubscription.unsubscribe();
            subscriptions.remove(classGuid);
        }
    }

    /**
     * Returns whether the protocol had an auth handler to ask. If it did, authFail reports the
     * message to the delegate as an Exception. restoreRequest resends through the full sendRequest
     * path, so another auth timeout would retry again.
     */
    private boolean retryAuthRequest(final ERPProtocol protocol, final Object tag, final ERPDelegate delegate) {
        return protocol.retryAuth(new RetryAuthTokenDelegate() {
            @Override
            public void authFail(String message) {
                if (delegate != null) {
                    delegate.run(null, new Exception(message));
                }
            }

            @Override
            public void restoreRequest() {
                sendRequest(protocol, tag, delegate);
            }
        });
    }

    /**
     * Holds a debug flag. withEnableDebug returns the same object, so calls can be chained.
     */
    public static class Config {
        boolean debugEnabled = false;

        public Config withEnableDebug(boolean enable) {
            debugEnabled = enable;
            return this;
        }
    }
}
