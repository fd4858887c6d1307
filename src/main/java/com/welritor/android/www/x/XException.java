/*
 * Reads a server-side error out of a response's Content-Type header, where "error=1;" flags an
 * error and an ERRORINFO= field carries a Base64 message. It sorts the result into
 * unauthenticated, server error or none. Callers check hasError and get a plain Exception from
 * throwException, since this class is not itself a Throwable.
 */
package com.welritor.android.www.x;

import android.text.TextUtils;

import com.welritor.android.helper.Base64Helper;
import com.welritor.android.www.okgo.model.Response;

import java.nio.charset.Charset;

import okhttp3.Headers;

public final class XException {

    private String responseLog;

    /**
     * This is the decoded message that signals an expired login, and an exact match gives
     * ERROR_CODE_UNAUTH.
     */
    public static final String AUTH_TIMEOUT_FIELD = "UNLOGIN";
    public static final int ERROR_CODE_NONE = -1;
    public static final int ERROR_CODE_UNAUTH = 0;
    public static final int ERROR_CODE_SERVER = 100;

    private final int code;
    private final String message;
    private final transient Response<?> response;

    public XException(Response<?> response) {
        this.response = response;
        Headers headers = response.headers();
        // When there are no headers, code and message come from the HTTP status line instead, and
        // hasError then compares that status code with ERROR_CODE_NONE.
        if (headers != null && headers.size() > 0) {
            String errorInfo = headers.get("Content-Type");
            int errorIndex = findErrorIndex(errorInfo);
            // Only a marker found after the header's first character counts here, so a header that
            // starts with "error=1;" is treated as error-free.
            if (errorIndex > 0) {
                message = decodeErrorInfo(errorInfo);
                if (TextUtils.equals(AUTH_TIMEOUT_FIELD, message)) {
                    code = ERROR_CODE_UNAUTH;
                } else {
                    code = ERROR_CODE_SERVER;
                }
            } else {
                code = ERROR_CODE_NONE;
                message = null;
            }
        } else {
            code = response.code();
            message = response.message();
        }
    }

    public XException(okhttp3.Response response) {
        // This path has no okgo response, so response() returns null for objects built from a raw
        // OkHttp response.
        this.response = null;
        Headers headers = response.headers();
        if (headers != null && headers.size() > 0) {
            String errorInfo = headers.get("Content-Type");
            int errorIndex = findErrorIndex(errorInfo);
            // A marker at any position counts here, including at the very start of the header.
            if (errorIndex >= 0) {
                message = decodeErrorInfo(errorInfo);
                if (TextUtils.equals(AUTH_TIMEOUT_FIELD, message)) {
                    code = ERROR_CODE_UNAUTH;
                } else {
                    code = ERROR_CODE_SERVER;
                }
            } else {
                code = -1;
                message = null;
            }
        } else {
            code = response.code();
            message = response.message();
        }
    }

    private int findErrorIndex(String info) {
        // A null or empty header gives -1, which sends both constructors to the no-error branch.
        return !TextUtils.isEmpty(info) ? info.indexOf("error=1;") : -1;
    }

    private String decodeErrorInfo(String headerValue) {
        String errorMsg = "";
        try {
            // For example, "text/json;error=1;ERRORINFO=abc" splits into three items. The first
            // item starting with ERRORINFO= has that prefix stripped and is Base64-decoded as
            // UTF-8. If no such item exists, the message stays empty, which still counts as a
            // server error.
            String[] array = headerValue.split(";");
            for (String item : array) {
                if (item != null && item.startsWith("ERRORINFO=")) {
                    item = item.replace("ERRORINFO=", "");
                    byte[] msgBytes = Base64Helper.decrypt(item);
                    errorMsg = new String(msgBytes, Charset.forName("UTF-8"));
                    break;
                }
            }
        } catch (Exception e) {
            // Any decoding failure becomes a fixed prefix followed by the exception text, so the
            // code still ends up as ERROR_CODE_SERVER.
            errorMsg = "解析错误信息异常:" + e.getMessage();
        }
        return errorMsg;
    }

    public int code() {
        return code;
    }

    public String getResponseLog() {
        return responseLog;
    }

    public boolean hasError() {
        return code != ERROR_CODE_NONE;
    }

    public String message() {
        return message;
    }

    public Response<?> response() {
        return response;
    }

    public void setResponseLog(String responseLog) {
        this.responseLog = responseLog;
    }

    public Exception throwException() {
        // The cause carries the text set through setResponseLog, or a fixed text when none was
        // set. isAuthTimeoutError later compares this Exception's message.
        return new Exception(message, new Throwable(responseLog == null ? "Null Reposne Log" : responseLog));
    }

    public static Exception toException(Throwable throwable) {
        // Only the message and the cause are copied; the original type and stack trace are not
        // kept.
        return new Exception(throwable.getMessage(), throwable.getCause());
    }

    public static boolean isAuthTimeoutError(Exception e) {
        // A null exception maps to the empty string, which never equals the marker, so the result
        // is false.
        String message = e == null ? "" : e.getMessage();
        return isAuthTimeoutError(message);
    }

    public static boolean isAuthTimeoutError(String message) {
        return TextUtils.equals(message, AUTH_TIMEOUT_FIELD);
    }
}
