/*
 * Requests and cancels phone calls placed through the server. Each method sends a facade request
 * with the current token, maps the reply on the computation scheduler, and delivers one RObject
 * result on the main thread. When the server reports an error or the reply can't be used, that
 * result is an error carrying the message. CallInfo reads the fields of a prepare reply.
 */
package com.welritor.erp.chain.action;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.network.Message;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.network.request.RObject;
import com.welritor.android.network.request.RxAckDelegate;
import com.welritor.android.network.request.SimpleRxConnectManager;
import com.welritor.android.rx.RxException;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.library.auth.LoginCallbacks;

import java.util.HashMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PstnCallService extends LoginCallbacks {

    /**
     * Fields come straight from the text of the reply's named nodes.
     */
    public static class CallInfo {
        public final String errorCode;
        public final String callId;
        public final String requestId;
        public final String dstDisplayNum;
        public final String srcDisplayNum;

        /**
         * Each named field must be present: a missing one makes get return null and asText throw,
         * which prepareCall delivers as an error result.
         */
        public CallInfo(JsonNode response) {
            errorCode = response.get("errorCode").asText();
            callId = response.get("callId").asText();
            requestId = response.get("requestId").asText();
            dstDisplayNum = response.get("dstDisplayNum").asText();
            srcDisplayNum = response.get("srcDisplayNum").asText();
        }

        public boolean isFailed() {
            // Only the exact text "0" counts as success, so any other code, including empty, is a
            // failure.
            return !TextUtils.equals("0", errorCode);
        }

    }

    /**
     * Sends dest as TARGETPHONE. The callback receives the CallInfo even when its errorCode is
     * non-zero, so callers check isFailed.
     */
    public static void prepareCall(Context context, String dest, final ResultCallback<CallInfo> resultCallback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("TARGETPHONE", dest);
        SimpleRxConnectManager.request(context, PstnCallService.class, new FacadeProtocol(ServerConfig.getServerUrl(), "handle", "PreparePSTNCall", map).withToken(AppFacadeToken.getInstance().getToken()), new RxAckDelegate() {
            @Override
            public void onResult(Observable<Pair<Message, Message>> ack) {
                ack.observeOn(Schedulers.computation())
                        .map(new Func1<Pair<Message, Message>, CallInfo>() {
                            @Override
                            public CallInfo call(Pair<Message, Message> messageMessagePair) {
                                // A non-null second message is the error reply, and throwing
                                // routes its message to the error action below.
                                if (messageMessagePair.second != null) {
                                    throw new RxException(messageMessagePair.second.msg);
                                }
                                JsonNode response = ((ResponseProtocol<JsonNode>) messageMessagePair.first.protocol).getResponse();
                                // An empty or missing reply becomes null, which the subscriber
                                // turns into the error saying the enterprise has no network
                                // calling enabled.
                                return (response == null || response.size() <= 0) ? null : new CallInfo(response);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<CallInfo>() {
                            @Override
                            public void call(CallInfo callInfo) {
                                if (callInfo != null) {
                                    resultCallback.onResult(new RObject<CallInfo>(callInfo));
                                } else {
                                    resultCallback.onResult(RObject.<CallInfo>createError("企业未开通网络电话"));
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                resultCallback.onResult(RObject.<CallInfo>createError(throwable.getMessage()));
                            }
                        });
            }
        });

    }

    /**
     * Sends cancelFlag "3" when accept is true and "0" otherwise, and tolerates a null callback.
     */
    public static void cancelCall(Context context, String callId, boolean accept, final ResultCallback<Boolean> callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("callId", callId);
        map.put("cancelFlag", accept ? "3" : "0");
        SimpleRxConnectManager.request(context, PstnCallService.class, new FacadeProtocol(ServerConfig.getServerUrl(), "handle", "PreparePSTNCallCancel", map).withToken(AppFacadeToken.getInstance().getToken()), new RxAckDelegate() {
            @Override
            public void onResult(Observable<Pair<Message, Message>> ack) {
                ack.observeOn(Schedulers.computation())
                        .map(new Func1<Pair<Message, Message>, Boolean>() {
                            @Override
                            public Boolean call(Pair<Message, Message> messageMessagePair) {
                                if (messageMessagePair.second != null) {
                                    throw new RxException(messageMessagePair.second.msg);
                                }
                                JsonNode response = ((ResponseProtocol<JsonNode>) messageMessagePair.first.protocol).getResponse();
                                // An empty reply reads as false; otherwise the result is true only
                                // when errorCode is "0", so errorCode "1" gives a successful
                                // RObject holding false.
                                return (response == null || response.size() <= 0)
                                        ? Boolean.valueOf(false)
                                        : Boolean.valueOf(TextUtils.equals("0", response.get("errorCode").asText()));
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean success) {
                                // With a null callback the request still runs, but its result is
                                // dropped.
                                if (callback != null) {
                                    callback.onResult(new RObject<Boolean>(success));
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                if (callback != null) {
                                    callback.onResult(RObject.<Boolean>createError(throwable.getMessage()));
                                }
                            }
                        });
            }
        });

    }

}
