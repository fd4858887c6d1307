/*
 * Adds nothing to Observable; the protected constructor only passes the OnSubscribe on to it.
 */
package com.welritor.android.rx;

import rx.Observable;

/**
 * Entry point for the app's Rx chains; create/just and the other factories are Observable's.
 */
public class RxObservable<T> extends Observable<T> {

    protected RxObservable(OnSubscribe<T> onSubscribe) {
        super(onSubscribe);
    }
}
