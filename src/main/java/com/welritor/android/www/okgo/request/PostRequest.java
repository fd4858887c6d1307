/*
 * A request whose parameters are sent as a url-encoded form body.
 */
package com.welritor.android.www.okgo.request;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * POST with the parameters as an url-encoded form (UTF-8).
 */
public class PostRequest extends BaseRequest {

    public PostRequest(String url) {
        super(url);
    }

    @Override
    protected Request.Builder newBuilder() {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.urlParamsMap.entrySet()) {
            // A null value is sent as an empty field, e.g. "k=" instead of skipping the key.
            form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
        }
        // FormBody sets the application/x-www-form-urlencoded content type.
        return new Request.Builder().url(url).post(form.build());
    }
}
