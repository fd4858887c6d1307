/*
 * Groups RxJava subscriptions into one CompositeSubscription per name, held in a static map shared
 * by the whole process. Callers add by class, whose fully qualified name becomes the key, or by an
 * explicit name. The composite for a name is created on first use.
 */
package com.welritor.erp.chain.event;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class SubscriptionManager {
    private static final Map<String, CompositeSubscription> subscriptions = new HashMap<>();

    /**
     * Returns the stored composite for the name, or creates and stores a new one; entries are
     * never removed from the map here.
     */
    private static CompositeSubscription getOrCreateSubscriptions(String name) {
        CompositeSubscription compositeSubscription = null;
        if (subscriptions.containsKey(name)) {
            compositeSubscription = subscriptions.get(name);
        }
        if (compositeSubscription == null) {
            compositeSubscription = new CompositeSubscription();
            subscriptions.put(name, compositeSubscription);
        }
        return compositeSubscription;
    }

    /**
     * Every caller passing the same class shares one composite, since the key is only the class
     * name.
     */
    public static void addSubscription(Class<?> clazz, Subscription subscription) {
        addSubscriptionByName(clazz.getName(), subscription);
    }

    public static void addSubscriptionByName(String name, Subscription subscription) {
        // Null subscriptions are ignored, so no composite is created for them.
        if (subscription != null) {
            CompositeSubscription compositeSubscription = getOrCreateSubscriptions(name);
            compositeSubscription.remove(subscription);
            compositeSubscription.add(subscription);
        }
    }
}
