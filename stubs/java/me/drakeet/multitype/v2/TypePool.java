// Stand-in for the MultiType library's v2 package (me.drakeet.multitype.v2, not served): view types and their providers.
package me.drakeet.multitype.v2;

public interface TypePool {
    void register(int multiType, ItemViewProvider provider);

    ItemViewProvider getProvider(int multiType);
}
