/*
 * Adapts an okgo Call into an RxJava 1 Observable of the response body. Each subscription clones
 * the call, executes it synchronously on the io scheduler once downstream requests data, and emits
 * the Response, which ResponseOperator then unwraps or turns into an error. Unsubscribing cancels
 * the cloned call.
 */
package com.welritor.android.www.x;

import com.welritor.android.www.okgo.adapter.Call;
import com.welritor.android.www.okgo.adapter.CallAdapter;
import com.welritor.android.www.okgo.model.Response;

import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Producer;
import rx.Subscriber;
import rx.Subscription;
import rx.exceptions.Exceptions;
import rx.schedulers.Schedulers;

public class XAdapter<T> implements CallAdapter<Observable<T>> {

    private static class SingletonHolder {
        /**
         * A single raw instance is shared by every element type, and create() returns it through
         * an unchecked conversion; the adapter has no fields.
         */
        private static XAdapter INSTANCE = new XAdapter();
    }

    public static <T> XAdapter<T> create() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public <R> Observable<T> adapt(Call<R> call) {
        // subscribeOn moves the blocking execute onto an io thread, so the lifted ResponseOperator
        // also receives each response and maps errors on that thread.
        return Observable.create(new CallOnSubscribe(call))
                .subscribeOn(Schedulers.io())
                .lift(ResponseOperator.<T>getInstance());
    }

    private static final class CallOnSubscribe<T> implements Observable.OnSubscribe<Response<T>> {
        private final Call<T> call;

        CallOnSubscribe(Call<T> call) {
            this.call = call;
        }

        @Override
        public void call(Subscriber<? super Response<T>> subscriber) {
            // Clone the call for each new subscriber.
            Call<T> call = this.call.clone();

            // Wrap the call in a helper which handles both unsubscription and backpressure.
            CallSubscription requestArbitrator = new CallSubscription<>(call, subscriber);
            // Adding the helper to the subscriber makes unsubscription call unsubscribe, which
            // cancels the call. setProducer then calls request once downstream asks for items.
            subscriber.add(requestArbitrator);
            subscriber.setProducer(requestArbitrator);
        }
    }

    private static final class CallSubscription<T> extends AtomicBoolean implements Producer, Subscription {
        private final Call<T> call;
        private final Subscriber<? super Response<T>> subscriber;

        CallSubscription(Call<T> call, Subscriber<? super Response<T>> subscriber) {
            this.call = call;
            this.subscriber = subscriber;
        }

        @Override
        public boolean isUnsubscribed() {
            // The subscription state is read from the call, so it reports unsubscribed after
            // unsubscribe or after any other cancel of this call.
            return call.isCanceled();
        }

        @Override
        public void request(long n) {
            if (n < 0)
                throw new IllegalArgumentException("n < 0: " + n);
            if (n == 0)
                return; // Nothing to do when requesting 0.
            // The AtomicBoolean lets only the first positive request execute the call, and any
            // later or concurrent request returns at once, so the call runs at most once per
            // subscription.
            if (!compareAndSet(false, true))
                return; // Request already made.

            try {
                Response<T> response = call.execute();
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(response);
                }
            } catch (Throwable t) {
                // Fatal errors are rethrown rather than delivered. Other failures go to onError,
                // and the return skips onCompleted.
                Exceptions.throwIfFatal(t);
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onError(t);
                }
                return;
            }

            if (!subscriber.isUnsubscribed()) {
                subscriber.onCompleted();
            }
        }

        @Override
        public void unsubscribe() {
            call.cancel();
        }
    }
}
