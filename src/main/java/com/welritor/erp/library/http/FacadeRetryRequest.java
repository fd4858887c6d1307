/*
 * A facade request that, on a timeout, runs a login check built by its FacadeRequestBase and, if
 * the check passes, queues a fresh copy of itself. The copy keeps the URL, parameters, token and
 * listener but has no FacadeRequestBase, so a second timeout takes the normal error path. Each
 * original request therefore gets at most one login retry. A failed check is delivered through
 * FacadeRequest's error path as a NETWORK error carrying the login message.
 */
package com.welritor.erp.library.http;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.welritor.android.ApplicationLoader;
import com.welritor.erp.library.LibraryApplication;
import com.welritor.rcp.http.DefaultRetryPolicy;
import com.welritor.rcp.http.ErrorType;
import com.welritor.rcp.http.HttpRequestParams;
import com.welritor.rcp.http.IRequestToken;
import com.welritor.rcp.http.Listener;
import com.welritor.rcp.http.NetroidError;
import com.welritor.rcp.http.NetroidLog;
import com.welritor.rcp.http.Request;
import com.welritor.rcp.http.RequestSingleton;
import com.welritor.rcp.http.request.FacadeRequest;

public class FacadeRetryRequest<T> extends FacadeRequest<T> {

    private final FacadeRequestBase requestBase;

    public FacadeRetryRequest(String url, HttpRequestParams requestParams, IRequestToken requestToken, FacadeRequestBase requestBase, Listener<T> listener) {
        super(url, requestParams, requestToken, listener);
        this.requestBase = requestBase;
        setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
    }

    private Request createRetryRequest() {
        return requestBase.createRequest(getUrl(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Null or empty text means the login check passed, matching how AuthRequestBase
                // posts its result.
                String message = msg.obj == null ? null : msg.obj.toString();
                boolean success = TextUtils.isEmpty(message);
                if (success) {
                    //登录验证成功，重新请求
                    HttpRequestParams httpRequestParams = getHttpRequestParams();
                    IRequestToken requestToken = getRequestToken();
                    ApplicationLoader applicationLoader = LibraryApplication.instance;
                    RequestSingleton.getInstance(ApplicationLoader.applicationContext).addToRequestQueue(new FacadeRetryRequest<T>(getUrl(), httpRequestParams, requestToken, null, getListener()));
                } else {
                    //处理登录报错
                    superDeliverError(new NetroidError(ErrorType.NETWORK, "超时重新登录异常:" + message));
                }
            }
        });
    }

    /**
     * Inside the anonymous Handler, super would name Handler's parent, so this helper reaches
     * FacadeRequest's deliverError directly and skips the timeout branch of this class.
     */
    private void superDeliverError(NetroidError error) {
        super.deliverError(error);
    }

    @Override
    public void deliverError(NetroidError error) {
        if (error.isRequestTimeout && requestBase != null) {
            //超时则验证身份
            ApplicationLoader applicationLoader = LibraryApplication.instance;
            RequestSingleton.getInstance(ApplicationLoader.applicationContext).addToRequestQueue(createRetryRequest());
        } else {
            super.deliverError(error);
        }
        // Runs for every error, including timeouts that were turned into a login retry.
        NetroidLog.e(error, "Unhandled exception %s", error.toString());
    }
}
