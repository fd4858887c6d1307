/*
 * Adapts Subscriber for the bus: completion does nothing, and an error is written to FileLog under
 * the tag "RxBus"; no more events arrive after that.
 */
package com.welritor.android.rx.xrxbus;

import com.welritor.android.log.FileLog;

import rx.Subscriber;

/**
 * Bus subscriber: each event goes to onEvent; an exception thrown there ends the subscription
 * through onError.
 */
public abstract class RxBusSubscriber extends Subscriber<Object> {

    @Override
    public void onNext(Object event) {
        onEvent(event);
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        FileLog.e("RxBus", e);
    }

    protected abstract void onEvent(Object event);
}
