/*
 * Single shared bus. post pushes any object into a PublishSubject, serialised so that posts from
 * several threads are delivered one at a time. toObservable filters by class, including
 * subclasses. Subscribers only see events posted after they subscribed.
 */
package com.welritor.android.rx.xrxbus;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * App-wide event bus: posted events go to the current subscribers of their type.
 */
public class RxBus {

    private static final RxBus defaultInstance = new RxBus();

    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    public static RxBus getDefault() {
        return defaultInstance;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return bus.ofType(eventType);
    }
}
