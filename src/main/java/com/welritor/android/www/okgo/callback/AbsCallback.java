/*
 * Base of the callbacks passed to BaseRequest.execute. The converting step it inherits produces
 * the value, and the two abstract methods receive the outcome.
 */
package com.welritor.android.www.okgo.callback;

import com.welritor.android.www.okgo.convert.Converter;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Callback of BaseRequest.execute: convertSuccess runs on the HTTP thread; onSuccess and onError
 * are delivered on the main thread. An exception from convertSuccess goes to onError.
 */
public abstract class AbsCallback<T> implements Converter<T> {

    /**
     * The response's body has usually been consumed by convertSuccess already, so only status and
     * headers are useful here.
     */
    public abstract void onSuccess(T t, Call call, Response response);

    /**
     * response is null when the request failed before any reply arrived.
     */
    public abstract void onError(Call call, Response response, Exception e);
}
