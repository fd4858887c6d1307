/*
 * Multi-type message adapter whose items are MessageObject subclasses. It narrows getItem to M and
 * asks each item for its own span count.
 */
package com.hyphenate.chatuidemo.ui.message;

import android.support.v7.widget.RecyclerView;

import java.util.List;

import me.drakeet.multitype.v2.TypePool;

public class IMMessageAdapter<M extends MessageObject> extends WelritorMessageBaseAdapter {

    public IMMessageAdapter(List<M> objects, TypePool typeToItemDelegates) {
        super(objects, typeToItemDelegates);
    }

    @Override
    public M getItem(int position) {
        // This cast is unchecked, so the list given to the constructor must hold only M items.
        return (M) super.getItem(position);
    }

    @Override
    public int getSpanCount(int position) {
        return getItem(position).getSpanCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

}
