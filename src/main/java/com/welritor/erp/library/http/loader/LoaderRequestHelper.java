/*
 * Runs one request synchronously through a NetAccesser on behalf of a loader and keeps the last
 * Response so it can be handed out again. executeRequest sends the parameters with the current
 * auth token. An UNLOGIN error, when a login request is set, runs checkLoginSync on the same
 * accesser. deliverResponse stores the cached response and reset clears it.
 */
package com.welritor.erp.library.http.loader;

import android.content.Context;
import android.text.TextUtils;

import com.welritor.erp.library.http.AuthRequestBase;
import com.welritor.rcp.NetAccesser;
import com.welritor.rcp.http.ErrorType;
import com.welritor.rcp.http.HttpRequestParams;
import com.welritor.rcp.http.IRequestToken;
import com.welritor.rcp.http.NetroidError;
import com.welritor.rcp.http.Response;

/**
 * 用于构造基于V4包的请求加载器
 * 支持登录失效时重新登录验证
 */
public class LoaderRequestHelper<T> {
    protected Response<T> response;
    private HttpRequestParams requestParams;
    private IRequestToken requestToken;
    private AuthRequestBase loginRequest;
    private NetAccesser accesser;
    private boolean loading;

    public LoaderRequestHelper(NetAccesser accesser, HttpRequestParams requestParams, IRequestToken requestToken, AuthRequestBase loginRequest) {
        this.accesser = accesser;
        this.requestParams = requestParams;
        this.requestToken = requestToken;
        this.loginRequest = loginRequest;
    }

    protected Response<T> executeRequest(Context context) {
        loading = true;
        String handler = requestParams.HandlerName;
        String method = requestParams.QueryType;
        Object params = requestParams.Args;
        try {
            // The token is read on each run, so a run after a passed login check sends whatever
            // the token object then returns.
            String token = getAuthToken();
            //1，使用NetAccesser执行同步请求，获得请求结果
            Object object = accesser.DoPostBack(handler, token, method, params);
            //2，判定是否发生错误
            if (accesser.HasError) {
                //发生错误，则尝试重新登录
                if (TextUtils.isEmpty(accesser.exception)
                        || !accesser.exception.equalsIgnoreCase("UNLOGIN")
                        || loginRequest == null) {
                    //非重新登录错误，直接返回
                    return Response.error(new NetroidError(accesser.exception));
                }
                //进行登录验证
                String loginError = loginRequest.checkLoginSync(accesser);
                //验证失败，返回错误
                if (!TextUtils.isEmpty(loginError)) {
                    // A failed check returns its own message. A passed check still ends this run
                    // with an error on the next return, so the caller must load again to resend
                    // the request.
                    return Response.error(new NetroidError(loginError));
                }
                //验证通过，本次请求仍返回访问异常
                return Response.error(new NetroidError("访问应用服务器异常"));
            }
            //3，转换请求结果
            T finalResult;
            try {
                // Subclasses may override convertResult, and any exception it throws becomes an
                // APP error instead of propagating.
                finalResult = convertResult(object);
            } catch (Exception ex) {
                return Response.error(new NetroidError(ErrorType.APP, ex.getMessage()));
            }
            //4,返回请求结果
            return Response.success(finalResult, null);
        } catch (Exception ex) {
            // Catches failures from getAuthToken, DoPostBack and the login check and turns them
            // into APP errors carrying the exception message.
            return Response.error(new NetroidError(ErrorType.APP, ex.getMessage()));
        }
    }

    protected Response<T> deliverResponse(Response<T> data) {
        loading = false;
        this.response = data;
        return response;
    }

    protected void onStart() {

    }

    protected void onStop() {
        loading = false;
    }

    protected void reset() {
        response = null;
    }

    protected T convertResult(Object data) {
        // The cast is unchecked, so a result of the wrong type fails only where the caller uses it
        // as T.
        return (T) data;
    }

    protected String getAuthToken() {
        return requestToken == null ? null : requestToken.getAuthToken();
    }
}
