/*
 * Observable.just emits the single pair on subscribe and then completes; the delegate has to
 * subscribe to read it.
 */
package com.welritor.android.network.request;

import android.util.Pair;

import com.welritor.android.network.Message;

import rx.Observable;

/**
 * Receives the outcome of a SimpleRxConnectManager request as a one-item Observable of
 * (request, error); error is null on success.
 */
public interface RxAckDelegate {
    void onResult(Observable<Pair<Message, Message>> source);
}
