/*
 * RecyclerView for chat messages, typed by its adapter so listAdapter keeps the concrete adapter
 * class. bindAdapter both stores and installs the adapter. initLayoutManager installs a vertical
 * linear list that stacks from the end.
 */
package com.hyphenate.chatuidemo.ui.message;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class ChatMessageList<A extends WelritorMessageBaseAdapter> extends RecyclerView {

    public A listAdapter;
    public LinearLayoutManager layoutManager;

    public ChatMessageList(Context context) {
        super(context);
    }

    public ChatMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatMessageList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void bindAdapter(A messageAdapter) {
        this.listAdapter = messageAdapter;
        setAdapter(messageAdapter);
    }

    public void initLayoutManager() {
        layoutManager = new LinearLayoutManager(getContext());
        // Stacking from the end anchors a short conversation to the bottom edge, so the newest
        // rows sit next to the input area.
        layoutManager.setStackFromEnd(true);
        layoutManager.setSmoothScrollbarEnabled(true);
        setLayoutManager(layoutManager);
    }
}
