/*
 * Abstract MultiTypeAdapter base built from an item list and a TypePool. Subclasses must report
 * how many spans each position occupies.
 */
package com.hyphenate.chatuidemo.ui.message;

import java.util.List;

import me.drakeet.multitype.v2.Item;
import me.drakeet.multitype.v2.MultiTypeAdapter;
import me.drakeet.multitype.v2.TypePool;

public abstract class WelritorMessageBaseAdapter extends MultiTypeAdapter {
    public WelritorMessageBaseAdapter(List<? extends Item> items, TypePool typeToItemDelegates) {
        super(items, typeToItemDelegates);
    }

    public abstract int getSpanCount(int position);
}
