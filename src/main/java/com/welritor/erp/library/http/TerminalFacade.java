package com.welritor.erp.library.http;

import android.content.Context;

import com.welritor.rcp.http.HttpRequestParams;
import com.welritor.rcp.http.Listener;

public class TerminalFacade extends RequestFactory {

    /**
     * 创建重试终端登录重试请求业务
     *
     * @param context  上下文
     * @param params   请求参数
     * @param listener 请求监听
     * @return 终端登录重试请求业务
     */
    public static FacadeRetryRequest createRequest(Context context, HttpRequestParams params, Listener listener) {
        // Same as the overload below with a null request key.
        return createRequest(context, params, listener, null);
    }

    /**
     * 创建终端登录重试请求业务
     *
     * @param context  上下文
     * @param params   请求参数
     * @param listener 请求监听
     * @return 终端登录重试请求业务
     */
    public static FacadeRetryRequest createRequest(Context context, HttpRequestParams params, Listener listener, String requestKey) {
        // The facade name is fixed, and the same name goes to TerminalRegisterRequest, so a
        // re-login after a timeout saves its session under this facade.
        String facadeName = getFacadeName();
        return createRequestWithCacheKey(context, facadeName, params, new TerminalRegisterRequest(context, facadeName), listener, requestKey);
    }

    /**
     * 获取业务名称
     *
     * @return 业务名称
     */
    private static String getFacadeName() {
        return "facade_terminal";
    }
}
