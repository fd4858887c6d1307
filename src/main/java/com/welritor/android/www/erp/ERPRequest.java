/*
 * A PostRequest whose body is the ERP protocol's arguments in RCP binary form, sent with the
 * protocol's headers. It serializes once, in the constructor. It replaces the form body that
 * PostRequest would build.
 */
package com.welritor.android.www.erp;

import com.welritor.android.www.okgo.request.PostRequest;
import com.welritor.rcp.Serialzer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The POST of one ERP call: the protocol's headers and its arguments in the RCP binary format.
 */
public class ERPRequest extends PostRequest {
    /**
     * The bytes are fixed at construction, so every newCall of this request sends the same body;
     * parameters added through params() are never sent.
     */
    private final byte[] body;

    public ERPRequest(ERPProtocol protocol) throws IOException {
        super(protocol.getUrl());
        headers(protocol.createHeaders());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A serializing failure throws from the constructor; through XOKHttp.doERPPost it reaches
        // the subscriber's onError.
        new Serialzer(out).Serialse(protocol.getParams());
        body = out.toByteArray();
    }

    @Override
    protected Request.Builder newBuilder() {
        // No media type on the body, so OkHttp keeps the protocol's own Content-Type header.
        return new Request.Builder().url(url).post(RequestBody.create(null, body));
    }
}
