/*
 * Folds the success and error callbacks into one run method: success passes the parsed JsonNode
 * with a null exception, and an error passes a null node with the exception.
 */
package com.welritor.android.www.x;

import com.fasterxml.jackson.databind.JsonNode;

import okhttp3.Call;
import okhttp3.Response;

public abstract class XCallback extends JsonNodeCallback {

    @Override
    public void onError(Call call, Response response, Exception e) {
        run(null, e);
    }

    @Override
    public void onSuccess(JsonNode jsonNode, Call call, Response response) {
        run(jsonNode, null);
    }

    public abstract void run(JsonNode node, Exception e);
}
