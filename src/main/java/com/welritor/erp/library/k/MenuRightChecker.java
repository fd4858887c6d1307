/*
 * Asks the server whether the current user may open a menu and reports a yes or no through a
 * RightCheckListener. checkRight sends a CheckMenuRight call on the "facade_app" connection. Every
 * outcome, response or error, ends in notifyResult, which does nothing without a listener.
 */
package com.welritor.erp.library.k;

import android.content.Context;
import android.text.TextUtils;

import com.welritor.erp.library.http.ErpRequests;
import com.welritor.erp.library.http.FacadeRetryRequest;
import com.welritor.rcp.http.HttpRequestParams;
import com.welritor.rcp.http.Listener;
import com.welritor.rcp.http.NetroidError;

public class MenuRightChecker {

    private Context context;
    private RightCheckListener listener;

    public MenuRightChecker(Context context, RightCheckListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public FacadeRetryRequest checkRight(String menuModeCode) {
        // The menu mode code is the only argument sent.
        HttpRequestParams params = new HttpRequestParams("CloudBaseFacade", "CheckMenuRight", menuModeCode);
        return ErpRequests.request(context, "facade_app", params, new Listener() {
            public void onResponse(String response) {
                // An empty response means the right is granted; any non-empty text is reported as
                // a refusal with that text as the message.
                notifyResult(TextUtils.isEmpty(response), response);
            }

            @Override
            public void onError(NetroidError error) {
                // A request failure always reports a refusal, carrying the error message.
                notifyResult(false, error.getMessage());
            }

            @Override
            public void onSuccess(Object response) {
                // The payload is cast to String, so a non-String response throws
                // ClassCastException here.
                onResponse((String) response);
            }
        });
    }

    private void notifyResult(boolean isSuccess, String message) {
        if (listener != null) {
            listener.onResult(this, isSuccess, message);
        }
    }

    public interface RightCheckListener {
        void onResult(MenuRightChecker checker, boolean isSuccess, String message);
    }
}
