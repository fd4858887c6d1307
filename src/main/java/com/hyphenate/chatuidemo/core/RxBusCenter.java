package com.hyphenate.chatuidemo.core;

import android.util.SparseArray;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class RxBusCenter {

    /**
     * Ids start at 1, so 0 is never handed out.
     */
    private static int lastClassGuid = 1;

    private static SparseArray<CompositeSubscription> mSubscriptions = new SparseArray<>();

    /**
     * Creates an empty group on first use, so any query or remove on an unknown id also registers
     * that id.
     */
    private static CompositeSubscription getCompositeSubscription(int ctityId) {
        if (mSubscriptions.indexOfKey(ctityId) < 0) {
            mSubscriptions.put(ctityId, new CompositeSubscription());
        }
        return mSubscriptions.get(ctityId);
    }

    public static void add(int cityId, Subscription subscription) {
        if (subscription != null) {
            getCompositeSubscription(cityId).add(subscription);
        }
    }

    public static void remove(int cityId, Subscription s) {
        if (s != null) {
            getCompositeSubscription(cityId).remove(s);
        }
    }

    public static void remove(int cityId) {
        getCompositeSubscription(cityId).clear();
    }

    /**
     * After this the group stays in the map but stays unsubscribed. Use remove(cityId) to keep the
     * group reusable.
     */
    public static void unSubscribe(int cityId) {
        getCompositeSubscription(cityId).unsubscribe();
    }

    public static boolean isUnSubscribed(int cityId) {
        return getCompositeSubscription(cityId).isUnsubscribed();
    }

    public static boolean hasSubscriptions(int cityId) {
        return getCompositeSubscription(cityId).hasSubscriptions();
    }

    /**
     * Groups are cleared, not unsubscribed, and later calls get fresh groups.
     */
    public static void clear() {
        int size = mSubscriptions.size();
        for (int i = 0; i < size; i++) {
            CompositeSubscription subscription = mSubscriptions.valueAt(i);
            subscription.clear();
        }
        mSubscriptions.clear();
    }

    public static int generateClassGuid() {
        return lastClassGuid++;
    }

}
