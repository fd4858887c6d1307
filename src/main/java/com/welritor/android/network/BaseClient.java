/*
 * Sends a Message asynchronously with the client from NetAccesser.client() and reports through
 * deliver on the main thread. The response callback tells apart a protocol error, an HTTP error
 * and a parsed body; on success it replaces message.protocol with a ResponseProtocol. An UNLOGIN
 * goes to retryAuth, which resends without a handler. Both the request tag and message.canceled
 * can stop the callback.
 */
package com.welritor.android.network;

import android.text.TextUtils;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.log.FileLog;
import com.welritor.android.network.parser.DefaultParser;
import com.welritor.android.network.parser.FacadeParser;
import com.welritor.android.network.parser.IParser;
import com.welritor.android.network.protocol.IProtocol;
import com.welritor.android.network.protocol.RCPProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.rcp.NetAccesser;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs the HTTP calls of FacadeClient, ConnectManager and SimpleRxConnectManager. An RCPProtocol
 * goes out in the binary RCP format, any other protocol as a form of its getParams() map. A
 * server error travels in the reply's Content-Type and is read through the protocol.
 */
public class BaseClient {
    /**
     * Volatile, so setEnableLog from any thread takes effect on the network threads that call
     * deliver.
     */
    private static volatile boolean enableLog;

    public interface Callback {
        /**
         * error is null on success; the reply is then ((ResponseProtocol) request.protocol).getResponse().
         */
        void onResult(Message request, Message error);
    }

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    /**
     * Sends the message without blocking; the callback runs on the main thread unless the call is
     * cancelled first. An UNLOGIN reply goes to handler.auth when a handler is given; its
     * restoreRequest() resends once.
     */
    public static void send(final Object tag, final Message message, final AuthTokenHandler handler, final Callback callback) {
        if (message == null || message.request == null) {
            // Even this early failure goes through deliver, so the callback is reached the same
            // way as for network results; error copes with a null message.
            deliver(null, message, callback, error(message, -1, "服务器地址为空"));
            return;
        }
        final IProtocol protocol = message.request;
        final Call call;
        try {
            // Building the request can throw, for example on a bad URL; the failure is then
            // delivered with code -1 instead of escaping send.
            Request request = protocol instanceof RCPProtocol ? ((RCPProtocol) protocol).createRequest() : formRequest(protocol);
            // The tag is copied onto the request so that cancel(tag) can find the call later.
            call = NetAccesser.client().newCall(request.newBuilder().tag(tag).build());
        } catch (Exception e) {
            deliver(null, message, callback, error(message, -1, describe(e)));
            return;
        }
        // Stored before enqueue because retryAuth reads the call back from the message.
        message.call = call;
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(call, message, callback, error(message, -1, describe(e)));
            }

            @Override
            public void onResponse(Call c, Response response) {
                Message failure = null;
                try {
                    String contentType = response.header("Content-Type");
                    // 0 or more means the Content-Type carried a server error; a negative value
                    // means there is none.
                    int status = protocol.hasResponseError(contentType);
                    if (status >= 0) {
                        String text = protocol.parserResponseError(status, contentType);
                        if (TextUtils.equals("UNLOGIN", text) && handler != null) {
                            retryAuth(tag, message, handler, callback);
                            return;
                        }
                        // Without a handler, an UNLOGIN becomes code 0. Other server errors get
                        // 100, which keeps them apart from HTTP codes and from -1 for local
                        // failures.
                        failure = error(message, TextUtils.equals("UNLOGIN", text) ? 0 : 100, text);
                    } else if (!response.isSuccessful()) {
                        failure = error(message, response.code(), "HTTP " + response.code() + " " + response.message());
                    } else {
                        Object value = parser(message).parse(response.body().bytes());
                        message.protocol = new ResponseProtocol<Object>(protocol, value);
                    }
                } catch (Exception e) {
                    failure = error(message, -1, describe(e));
                } finally {
                    // Closing here frees the connection on every branch, including the UNLOGIN
                    // return above.
                    response.close();
                }
                // Not reached after the UNLOGIN hand-off, so the callback then waits for the
                // handler's outcome.
                deliver(call, message, callback, failure);
            }
        });
    }

    /**
     * Cancels the calls sent with this tag.
     */
    public static void cancel(Object tag) {
        // Scans both queued and running calls. Tags are compared by identity, so the exact object
        // given to send must be passed.
        for (Call call : NetAccesser.client().dispatcher().queuedCalls()) {
            if (call.request().tag() == tag) {
                call.cancel();
            }
        }
        for (Call call : NetAccesser.client().dispatcher().runningCalls()) {
            if (call.request().tag() == tag) {
                call.cancel();
            }
        }
    }

    private static void retryAuth(final Object tag, final Message message, final AuthTokenHandler handler, final Callback callback) {
        final Call call = message.call;
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread before auth starts, so a request cancelled meanwhile
                // doesn't trigger a login.
                if (call.isCanceled() || message.canceled) {
                    return;
                }
                handler.auth(new RetryAuthTokenDelegate() {
                    @Override
                    public void authFail(String text) {
                        deliver(call, message, callback, error(message, -1, text));
                    }

                    @Override
                    public void restoreRequest() {
                        // A null handler means a second UNLOGIN on the resent request is delivered
                        // as an error instead of looping.
                        send(tag, message, null, callback);
                    }
                });
            }
        });
    }

    private static Request formRequest(IProtocol protocol) {
        FormBody.Builder form = new FormBody.Builder();
        Object params = protocol.getParams();
        if (params instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) params).entrySet()) {
                // Params that aren't a Map send an empty form. Null values become empty strings;
                // other keys and values go through String.valueOf.
                form.add(String.valueOf(entry.getKey()), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
            }
        }
        return new Request.Builder().url(protocol.getUrl()).post(form.build()).build();
    }

    private static IParser<?> parser(Message message) {
        if (message.parser != null) {
            return message.parser;
        }
        // An explicit message.parser wins; otherwise RCP replies use FacadeParser and all others
        // DefaultParser.
        return message.request instanceof RCPProtocol ? new FacadeParser<Object>() : new DefaultParser();
    }

    private static Message error(Message request, int code, String text) {
        // The error keeps the request's protocol but not its call; callers read code and msg from
        // it.
        Message error = new Message(request == null ? null : request.request, null);
        error.code = code;
        error.msg = text;
        return error;
    }

    private static String describe(Exception e) {
        return e.getMessage() == null ? e.toString() : e.getMessage();
    }

    private static void deliver(final Call call, final Message message, final Callback callback, final Message error) {
        if (enableLog) {
            FileLog.d("network", (message == null ? null : message.request) + " -> " + (error == null ? "ok" : error.code + " " + error.msg));
        }
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Checked at delivery time on the main thread, so a cancel that comes between the
                // network result and this point still suppresses the callback.
                if (callback != null && (call == null || !call.isCanceled()) && (message == null || !message.canceled)) {
                    callback.onResult(message, error);
                }
            }
        });
    }
}
