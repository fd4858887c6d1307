/*
 * Turns a View's click and long-click listeners into Observables. Subscribing installs the
 * listener, and each event emits null as a Void. Unsubscribing clears the listener on the main
 * thread. A view holds only one listener of each kind, so a second subscription replaces the
 * first, and the first then receives nothing more.
 */
package com.welritor.android.rx.rxbinding;

import android.view.View;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

/**
 * View clicks as Observables (each takes over the view's click listener while subscribed).
 */
public class RxViewAction {

    /**
     * Window for throttleFirst in clickNoDouble.
     */
    private static final long CLICK_INTERVAL_MILLIS = 1000;

    public static Observable<Void> click(final View view) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click that arrives after unsubscription but before onUnsubscribe has
                        // cleared the listener is dropped.
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(null);
                        }
                    }
                });
                // MainThreadSubscription runs onUnsubscribe on the main thread, posting it there
                // when unsubscribe happens on another thread.
                subscriber.add(new MainThreadSubscription() {
                    @Override
                    protected void onUnsubscribe() {
                        // Clears whatever listener the view has at that point, even one installed
                        // by a later subscription.
                        view.setOnClickListener(null);
                    }
                });
            }
        });
    }

    /**
     * Clicks, with repeats within a second of a passed click dropped.
     */
    public static Observable<Void> clickNoDouble(View view) {
        // Clicks at 0, 400 and 1200 ms pass at 0 and 1200; the one at 400 falls inside the first
        // window.
        return click(view).throttleFirst(CLICK_INTERVAL_MILLIS, TimeUnit.MILLISECONDS);
    }

    public static Observable<Void> longClick(final View view) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(null);
                        }
                        // Returning true consumes the long press, so the click listener does not
                        // also fire.
                        return true;
                    }
                });
                subscriber.add(new MainThreadSubscription() {
                    @Override
                    protected void onUnsubscribe() {
                        view.setOnLongClickListener(null);
                    }
                });
            }
        });
    }
}
