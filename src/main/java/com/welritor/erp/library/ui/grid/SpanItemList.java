/*
 * A SpanConfig that owns a list of child span configs and spans all 12 columns. setItems copies
 * into the internal list, so a null or empty argument just leaves it empty.
 */
package com.welritor.erp.library.ui.grid;

import java.util.ArrayList;
import java.util.List;

public abstract class SpanItemList<E extends SpanConfig> extends SpanConfig {

    private final List<E> items = new ArrayList<>();

    public E getItem(int position) {
        return items.get(position);
    }

    public List<E> getItems() {
        return items;
    }

    public void setItems(List<E> items) {
        this.items.clear();
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
    }

    public boolean isEmpty() {
        return items.size() <= 0;
    }

    @Override
    public int getSpanCount() {
        return SPAN_COUNT;
    }

}
