/*
 * Groups Rx subscriptions by an integer guid in a static map, with one CompositeSubscription per
 * guid. Callers get a guid from generateClassGuid, add subscriptions under it, then remove or
 * unsubscribe them as a group.
 */
package com.hyphenate.chatuidemo.core;

import android.util.SparseArray;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class RxBusCenter {

    private static int lastClassGuid = 1;

    private static SparseArray<CompositeSubscription> mSubscriptions = new SparseArray<>();

    /**
     * Creates an empty group lazily. Every method that takes a guid goes through here, so even a
     * query such as isUnSubscribed or hasSubscriptions leaves an entry for an unknown guid.
     */
    private static CompositeSubscription getCompositeSubscription(int classGuid) {
        if (mSubscriptions.indexOfKey(classGuid) < 0) {
            mSubscriptions.put(classGuid, new CompositeSubscription());
        }
        return mSubscriptions.get(classGuid);
    }

    public static void add(int classGuid, Subscription subscription) {
        if (subscription != null) {
            getCompositeSubscription(classGuid).add(subscription);
        }
    }

    public static void remove(int classGuid, Subscription s) {
        if (s != null) {
            getCompositeSubscription(classGuid).remove(s);
        }
    }

    /**
     * Clearing unsubscribes the group's members but leaves the group open, so later add calls
     * still take effect.
     */
    public static void remove(int classGuid) {
        getCompositeSubscription(classGuid).clear();
    }

    /**
     * After this the group stays in the map but stays unsubscribed. Use remove(classGuid) to keep
     * the group reusable.
     */
    public static void unSubscribe(int classGuid) {
        getCompositeSubscription(classGuid).unsubscribe();
    }

    public static boolean isUnSubscribed(int classGuid) {
        return getCompositeSubscription(classGuid).isUnsubscribed();
    }

    public static boolean hasSubscriptions(int classGuid) {
        return getCompositeSubscription(classGuid).hasSubscriptions();
    }

    /**
     * Clears each group first so that its members are unsubscribed, then drops every entry. A
     * later call with any guid starts a fresh group.
     */
    public static void clear() {
        int size = mSubscriptions.size();
        for (int i = 0; i < size; i++) {
            CompositeSubscription subscription = mSubscriptions.valueAt(i);
            subscription.clear();
        }
        mSubscriptions.clear();
    }

    /**
     * Guids start at 1 and grow by one per call. This process-wide counter is what keeps guids
     * from colliding.
     */
    public static int generateClassGuid() {
        return lastClassGuid++;
    }

}
