/*
 * Tracks the state of one facade request for a screen: whether it is loading, its error message,
 * and whether a retry is still allowed. load starts a request with retry control reset. reset
 * prepares for another attempt and counts it. cancel stops the current request and clears the
 * state. Each start goes through ErpRequests and keeps the returned request so that cancel can
 * reach it.
 */
package com.welritor.erp.library.http.loader;

import android.content.Context;

import com.welritor.erp.library.http.ErpRequests;
import com.welritor.erp.library.http.FacadeRetryRequest;
import com.welritor.rcp.http.HttpRequestParams;
import com.welritor.rcp.http.Listener;

public class RequestSession {

    private boolean loading = false;

    private boolean canRetry = true;
    private boolean hasError = false;
    private String errorMessage;
    private int retryCount = 0;

    private FacadeRetryRequest currentRequest;
    private Context context;
    private final String facadeName;

    public RequestSession(Context context, String facadeName) {
        this.context = context;
        this.facadeName = facadeName;
        loading = false;
    }

    public void setError(String message) {
        loading = false;
        hasError = true;
        errorMessage = message;
    }

    protected void setCanRetry(boolean canRetry) {
        this.canRetry = canRetry;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean load(HttpRequestParams httpRequestParams, Listener onResponseListener) {
        retryCount = 0;
        canRetry = true;//加载时，重置重试控制;
        return startRequest(httpRequestParams, onResponseListener);
    }

    public void reset(boolean canRetry) {
        // Counts attempts since the last load, which sets the count back to zero.
        retryCount++;
        loading = false;
        hasError = false;
        errorMessage = null;
        setCanRetry(canRetry);
    }

    public boolean canRetry() {
        return canRetry;
    }

    public boolean startRequest(HttpRequestParams httpRequestParams, Listener onResponseListener) {
        loading = true;
        hasError = false;
        errorMessage = null;

        currentRequest = ErpRequests.request(context, facadeName, httpRequestParams, onResponseListener);
        // Returns true in every case, so callers cannot learn of a failure from this result.
        return true;
    }

    public boolean hasError() {
        return hasError;
    }

    public void cancel() {
        if (currentRequest != null) {
            currentRequest.cancel();
        }
        // Clears the error state as well, so a cancelled session reports neither loading nor an
        // error.
        loading = false;
        hasError = false;
        errorMessage = null;
    }

    public String getErrorMessage() {
        return errorMessage;
    }


}
