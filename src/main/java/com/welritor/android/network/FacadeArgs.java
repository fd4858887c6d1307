/*
 * Collects key/value pairs through chained put calls into one HashMap and hands out that same map,
 * cast to whatever key and value types the caller's declaration asks for.
 */
package com.welritor.android.network;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the argument map of a facade call.
 */
public class FacadeArgs {

    public static class MapBuilder {
        private final Map<String, Object> map = new HashMap<String, Object>();

        public MapBuilder put(String key, Object value) {
            // A repeated key replaces the earlier value; null keys and values are kept, as HashMap
            // allows.
            map.put(key, value);
            return this;
        }

        /**
         * The map itself (a mutable HashMap), not a copy, typed as the caller declares it.
         */
        @SuppressWarnings("unchecked")
        public <K, V> Map<K, V> build() {
            return (Map<K, V>) (Map<?, ?>) map;
        }
    }
}
