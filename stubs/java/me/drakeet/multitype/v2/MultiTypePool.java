// Stand-in for the MultiType library's v2 package (me.drakeet.multitype.v2, not served): view types and their providers.
package me.drakeet.multitype.v2;

import android.util.SparseArray;

public class MultiTypePool implements TypePool {
    private final SparseArray<ItemViewProvider> providers = new SparseArray<>();

    @Override
    public void register(int multiType, ItemViewProvider provider) {
        providers.put(multiType, provider);
    }

    @Override
    public ItemViewProvider getProvider(int multiType) {
        ItemViewProvider provider = providers.get(multiType);
        if (provider == null) {
            throw new IllegalStateException("No provider registered for type " + multiType);
        }
        return provider;
    }
}
