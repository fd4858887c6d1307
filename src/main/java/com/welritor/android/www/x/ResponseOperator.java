/*
 * Unwraps each okgo Response coming from upstream into its body and turns error responses into
 * onError, while completion and upstream errors pass straight through. XAdapter lifts it onto
 * every adapted call.
 */
package com.welritor.android.www.x;

import android.util.Log;

import com.welritor.android.www.okgo.model.Response;

import rx.Observable;
import rx.Subscriber;

final class ResponseOperator<T> implements Observable.Operator<T, Response<T>> {

    /**
     * Hands out the one shared instance under the caller's type with an unchecked cast; the
     * operator has no fields, so one instance serves every T.
     */
    static <R> ResponseOperator<R> getInstance() {
        return (ResponseOperator<R>) INSTANCE;
    }

    private static final ResponseOperator<Object> INSTANCE = new ResponseOperator<>();

    @Override
    public Subscriber<? super Response<T>> call(final Subscriber<? super T> downstream) {
        return new Subscriber<Response<T>>(downstream) {
            @Override
            public void onCompleted() {
                downstream.onCompleted();
            }

            @Override
            public void onError(Throwable t) {
                downstream.onError(t);
            }

            @Override
            public void onNext(Response<T> response) {
                Log.e("Acme.Android", "Check Web Request Error");
                XException xException = new XException(response);
                // The body reaches downstream only when the HTTP status is successful and the
                // headers carry no error marker. In every other case downstream gets the Exception
                // from throwException, whose message is the decoded header text.
                if (response.isSuccessful() && !xException.hasError()) {
                    downstream.onNext(response.body());
                } else {
                    downstream.onError(xException.throwException());
                }
            }
        };
    }
}
