/*
 * Holds Registration, which pairs a string key with an ActivityHandler subtype instance; both are
 * fixed at construction.
 */
package com.welritor.erp.chain.event;

public class EventRegistry {
    public static class Registration<T extends ActivityHandler> {
        public final String key;
        public final T action;

        public Registration(String key, T action) {
            this.key = key;
            this.action = action;
        }
    }
}
