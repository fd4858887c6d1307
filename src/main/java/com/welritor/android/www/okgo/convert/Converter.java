/*
 * The single conversion step shared by the callback path and the Call path.
 */
package com.welritor.android.www.okgo.convert;

import okhttp3.Response;

/**
 * Turns a raw HTTP response into the value a request delivers. Runs on the calling (background)
 * thread.
 */
public interface Converter<T> {
    T convertSuccess(Response response) throws Exception;
}
