/*
 * Builds an exception from an OkHttp Response by reading an error marker out of its Content-Type
 * header. If "error=1;" occurs there, its index becomes the code and NetAccesser.ReadError
 * supplies the message. If it is missing, the code is -1 and the message null. A response with no
 * headers falls back to the HTTP code and reason phrase. The auth-timeout flag is worked out once
 * from the message.
 */
package com.welritor.android.www.erp;

import android.text.TextUtils;

import com.welritor.rcp.NetAccesser;

import okhttp3.Headers;
import okhttp3.Response;

public final class ERPException extends Exception {

    private final String errorMessage;
    private final int statusCode;
    private final boolean authTimeout;

    /**
     * The response that feed this exception.
     */
    private final transient Response lastResponse;

    public ERPException(Response response) {
        super("HTTP " + response.code() + " " + response.message());
        this.lastResponse = response;
        Headers headers = response.headers();
        if (headers != null && headers.size() > 0) {
            String contentType = headers.get("Content-Type");
            // indexOf gives the marker's position, for example 2 for "x;error=1;...". A missing
            // marker or an empty header gives -1.
            statusCode = findErrorIndex(contentType);
            if (statusCode >= 0) {
                errorMessage = readErrorMessage(statusCode, contentType);
                authTimeout = isAuthTimeoutError(errorMessage);
            } else {
                errorMessage = null;
                authTimeout = false;
            }
        } else {
            statusCode = response.code();
            errorMessage = response.message();
            authTimeout = false;
        }
    }

    private int findErrorIndex(String contentType) {
        return !TextUtils.isEmpty(contentType) ? contentType.indexOf("error=1;") : -1;
    }

    private String readErrorMessage(int errorIndex, String contentType) {
        String errorMessage;
        try {
            errorMessage = NetAccesser.ReadError(errorIndex, contentType);
        } catch (Exception readErrorException) {
            errorMessage = readErrorException.getMessage();
        }
        return errorMessage;
    }

    public int code() {
        return statusCode;
    }

    @Override
    public String getMessage() {
        return errorMessage;
    }

    public boolean hasError() {
        return statusCode >= 0;
    }

    public boolean isAuthTimeoutError() {
        return authTimeout;
    }

    public static boolean isAuthTimeoutError(String errorMessage) {
        // An exact, case-sensitive match; a null message gives false.
        return TextUtils.equals("UNLOGIN", errorMessage);
    }

    public String message() {
        return errorMessage;
    }

    public Response response() {
        return lastResponse;
    }
}
