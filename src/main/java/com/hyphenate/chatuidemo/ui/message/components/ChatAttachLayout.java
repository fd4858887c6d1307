/*
 * Grid of attachment-menu buttons, shown in a RecyclerView four columns wide. Each ChatAttachMenu
 * item is rendered by ChatAttachButtonProvider. A press travels from the provider's delegate
 * through this view to the ChatAttachButtonDelegate set by the caller. setValue replaces the item
 * list and refreshes the grid.
 */
package com.hyphenate.chatuidemo.ui.message.components;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.hyphenate.chatuidemo.db.entity.ChatAttachMenu;
import com.hyphenate.chatuidemo.ui.message.provider.ChatAttachButtonProvider;
import com.welritor.android.ui.Components.LayoutHelper;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;
import me.drakeet.multitype.MultiTypePool;

public class ChatAttachLayout extends FrameLayout {

    private RecyclerView recyclerView;

    /**
     * This list instance is handed to the adapter in init and is final, so setValue refills it in
     * place and then notifies the adapter.
     */
    private final List<ChatAttachMenu> items = new ArrayList<>();
    private Adapter adapter;

    public interface ChatAttachButtonDelegate {
        void onChatAttachButtonPressed(ChatAttachMenu item);
    }

    private ChatAttachButtonDelegate chatAttachButtonDelegate;

    public ChatAttachLayout(Context context) {
        super(context);
        init(context);
    }

    public ChatAttachLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChatAttachLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        MultiTypePool typePool = new MultiTypePool();
        typePool.register(ChatAttachMenu.class, new ChatAttachButtonProvider(new ChatAttachButtonProvider.Delegate() {

            @Override
            public void onAttachButtonPressed(ChatAttachMenu item) {
                if (chatAttachButtonDelegate != null) {
                    chatAttachButtonDelegate.onChatAttachButtonPressed(item);
                }
            }
        }));

        recyclerView = new RecyclerView(context);
        // Four columns, with every item taking one span, so items fill rows left to right four at
        // a time; six items give a row of four and a row of two.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        adapter = new Adapter(items);
        // The listener reads chatAttachButtonDelegate at press time, so a delegate set after init
        // still receives presses; with none set, presses are ignored.
        adapter.register(ChatAttachMenu.class, new ChatAttachButtonProvider(new ChatAttachButtonProvider.Delegate() {

            @Override
            public void onAttachButtonPressed(ChatAttachMenu item) {
                if (chatAttachButtonDelegate != null) {
                    chatAttachButtonDelegate.onChatAttachButtonPressed(item);
                }
            }
        }));
        recyclerView.setAdapter(adapter);
    }


    public void setChatAttachButtonDelegate(ChatAttachButtonDelegate delegate) {
        this.chatAttachButtonDelegate = delegate;
    }


    /**
     * A null or empty list clears the grid; otherwise the given items are added in order after the
     * old ones are removed.
     */
    public void setValue(List<ChatAttachMenu> menuList) {
        items.clear();
        if (menuList != null && menuList.size() > 0) {
            items.addAll(menuList);
        }
        adapter.notifyDataSetChanged();
    }

    class Adapter extends MultiTypeAdapter {
        public Adapter(List items) {
            super(items);
        }
    }
}
