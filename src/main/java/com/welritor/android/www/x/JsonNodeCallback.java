/*
 * Converts an OkHttp response into a JsonNode for AbsCallback. It first checks the Content-Type
 * header for a server error marker, and if one is found it throws the Exception built by
 * XException.throwException instead of parsing the body.
 */
package com.welritor.android.www.x;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.www.okgo.callback.AbsCallback;

import okhttp3.Response;

abstract class JsonNodeCallback extends AbsCallback<JsonNode> {

    @Override
    public JsonNode convertSuccess(Response response) {
        try {
            XException xException = new XException(response);
            if (xException.hasError()) {
                throw xException.throwException();
            }
            return new JsonNodeConvert().convertSuccess(response);
        } catch (Throwable throwable) {
            // sneakyThrow never returns, so this throw only satisfies the compiler, and the caught
            // throwable leaves the method as it is, without being wrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
