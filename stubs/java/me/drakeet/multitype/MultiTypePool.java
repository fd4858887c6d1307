// Stand-in for the MultiType 2.x library (me.drakeet.multitype, not served): item classes and their providers.
package me.drakeet.multitype;

import java.util.ArrayList;
import java.util.List;

public class MultiTypePool {
    final List<Class<?>> classes = new ArrayList<>();
    final List<ItemViewProvider> providers = new ArrayList<>();

    /** A class registered again gets the new provider. */
    public void register(Class<?> clazz, ItemViewProvider provider) {
        int index = classes.indexOf(clazz);
        if (index >= 0) {
            providers.set(index, provider);
        } else {
            classes.add(clazz);
            providers.add(provider);
        }
    }

    /** The view type of an item: its own class, else the first registered superclass. */
    int indexOf(Class<?> clazz) {
        int index = classes.indexOf(clazz);
        for (int i = 0; index < 0 && i < classes.size(); i++) {
            if (classes.get(i).isAssignableFrom(clazz)) {
                index = i;
            }
        }
        if (index < 0) {
            // A class with no registered provider, and no registered superclass, gets an
            // IllegalStateException here, where MultiType 2.x throws its
            // ProviderNotFoundException.
            throw new IllegalStateException("No provider registered for " + clazz.getName());
        }
        return index;
    }
}
