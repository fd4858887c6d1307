/*
 * Callback base for JSON calls whose convertSuccess only parses the body, so onSuccess gets a tree
 * and a body that is not JSON goes to onError.
 */
package com.welritor.android.www.x;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.www.okgo.callback.AbsCallback;

import okhttp3.Response;

/**
 * Delivers the reply as JSON without looking at the server error marker in Content-Type.
 */
public abstract class NormalJsonCallback extends AbsCallback<JsonNode> {

    @Override
    public JsonNode convertSuccess(Response response) throws Exception {
        // A new converter each time costs little because its mapper is static.
        return new JsonNodeConvert().convertSuccess(response);
    }
}
