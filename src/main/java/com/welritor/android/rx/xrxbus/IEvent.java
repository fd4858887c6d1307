package com.welritor.android.rx.xrxbus;

/**
 * Marks an event class posted on the RxBus.
 */
public interface IEvent {
}
