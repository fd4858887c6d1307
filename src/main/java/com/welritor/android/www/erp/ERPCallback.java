/*
 * Converts an okhttp reply into an ERPResponse on the HTTP thread, as the convertSuccess step of
 * BaseRequest.execute. A server-side error marker becomes the result's error field. An HTTP
 * failure is thrown so BaseRequest routes it to onError, and a good body is read from the RCP
 * binary format.
 */
package com.welritor.android.www.erp;

import com.welritor.android.www.okgo.callback.AbsCallback;
import com.welritor.rcp.Deserialzer;

import java.io.IOException;

import okhttp3.Response;

/**
 * Decodes the reply of an ERP call. A server error (Content-Type marker) is returned in
 * ERPResponse.error; an HTTP failure goes to onError.
 */
public abstract class ERPCallback<T> extends AbsCallback<ERPResponse<T>> {

    /**
     * @param protocol the call being answered; decoding needs nothing from it (zip is never used)
     */
    public ERPCallback(ERPProtocol protocol) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public ERPResponse<T> convertSuccess(Response response) throws Exception {
        // The marker is checked before the HTTP status, so a reply carrying the server error
        // marker becomes result.error even with a non-2xx code.
        ERPResponse<T> result = new ERPResponse<>();
        ERPException error = new ERPException(response);
        if (error.hasError()) {
            // The body is not read on this path, so the response is closed here to free the
            // connection.
            response.close();
            result.error = error;
        } else if (!response.isSuccessful()) {
            // Thrown here, this reaches BaseRequest.execute, which closes the response and
            // delivers it to onError, e.g. "HTTP 500 Internal Server Error".
            throw new IOException("HTTP " + response.code() + " " + response.message());
        } else {
            // The cast is unchecked, so a reply of another type fails only where the caller uses
            // data, with a ClassCastException.
            result.data = (T) new Deserialzer(response.body().bytes()).Deserialse();
        }
        return result;
    }
}
