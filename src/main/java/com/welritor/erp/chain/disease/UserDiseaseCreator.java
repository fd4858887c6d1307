/*
 * Sends a CreateUserDisease request to the configured server and reports the outcome to a
 * ResultCallback as an RObject<Boolean>. The single static method builds a FacadeProtocol with
 * empty arguments and the cached auth header, and hands it to SimpleRxConnectManager. In the
 * delegate it maps the response/error pair to a result on a computation thread, then delivers that
 * result on the main thread.
 */
package com.welritor.erp.chain.disease;

import android.text.TextUtils;
import android.util.Pair;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.network.FacadeArgs;
import com.welritor.android.network.Message;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.network.request.RObject;
import com.welritor.android.network.request.RxAckDelegate;
import com.welritor.android.network.request.SimpleRxConnectManager;
import com.welritor.erp.library.config.AuthHeaderCache;
import com.welritor.erp.library.config.ServerAddress;
import com.welritor.erp.library.auth.LoginCallbacks;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UserDiseaseCreator extends LoginCallbacks {
    public static void createUserDisease(final ConnectClient client, final ResultCallback callback) {
        // The empty MapBuilder result is sent as the arguments, so the request is set only by the
        // handler and method names and by the token attached next.
        FacadeProtocol qryServerProtocol = new FacadeProtocol(ServerAddress.getServerUrl(), "Savehandle", "CreateUserDisease", new FacadeArgs.MapBuilder().build());
        qryServerProtocol.withToken(AuthHeaderCache.getInstance().getHeader());
        SimpleRxConnectManager.request(client, qryServerProtocol, new RxAckDelegate() {
            @Override
            public void onResult(Observable<Pair<Message, Message>> rx) {
                rx.observeOn(Schedulers.computation()).map(new Func1<Pair<Message, Message>, RObject<Boolean>>() {
                    @Override
                    public RObject<Boolean> call(Pair<Message, Message> tuple) {
                        RObject<Boolean> result = null;
                        // The pair's second element carries the error; when it is present its msg
                        // becomes the error result and the response body is never read.
                        if (tuple.second != null) {
                            result = RObject.createError(tuple.second.msg);
                        } else {
                            // Assumes the first element holds a ResponseProtocol. A null or
                            // different value throws here, and RxJava routes that exception to the
                            // error action below, so the callback still gets an error result.
                            JsonNode jsonNode = (JsonNode) ((ResponseProtocol) tuple.first.protocol).getResponse();
                            if (jsonNode != null && jsonNode.has("DATA")) {
                                String data = jsonNode.get("DATA").asText();
                                // Only the exact text "1" yields true: DATA "1" gives true, while
                                // "0" or "true" give false.
                                result = new RObject<>(TextUtils.equals("1", data));
                            } else {
                                // A null response, or one without a DATA field, counts as success.
                                result = new RObject<>(true);
                            }
                        }
                        return result;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RObject<Boolean>>() {
                    @Override
                    public void call(RObject<Boolean> booleanRObject) {
                        if (callback != null) {
                            callback.onResult(booleanRObject);
                        }
                    }
                }, new Action1<Throwable>() {
                    // Any error raised in the stream, including in the map step, is wrapped by
                    // RObject.createError, so callers see one result type.
                    @Override
                    public void call(Throwable throwable) {
                        if (callback != null) {
                            callback.onResult(RObject.createError(throwable));
                        }
                    }
                });
            }
        });
    }
}
