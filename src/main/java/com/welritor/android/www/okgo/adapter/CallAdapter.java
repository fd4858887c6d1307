package com.welritor.android.www.okgo.adapter;

/**
 * Turns a Call into another form, e.g. an Observable.
 */
public interface CallAdapter<R> {
    <T> R adapt(Call<T> call);
}
