/*
 * Turns attachment-menu entries into button cells for a multitype list and reports taps to a
 * Delegate. onCreateViewHolder builds a bare ChatAttachButton that spans the row width.
 * onBindViewHolder then fills that button from a ChatAttachMenu and connects its click to the
 * delegate, passing the same menu object.
 */
package com.hyphenate.chatuidemo.ui.message.provider;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.hyphenate.chatuidemo.db.entity.ChatAttachMenu;
import com.hyphenate.chatuidemo.ui.message.Holder;
import com.hyphenate.chatuidemo.ui.message.cell.ChatAttachButton;
import com.welritor.android.rx.rxbinding.RxViewAction;

import me.drakeet.multitype.ItemViewProvider;

import rx.functions.Action1;

public class ChatAttachButtonProvider extends ItemViewProvider<ChatAttachMenu, Holder> {
    public interface Delegate {
        void onAttachButtonPressed(ChatAttachMenu menu);
    }

    /**
     * May be null. Taps are then ignored instead of failing.
     */
    private Delegate delegate;

    public ChatAttachButtonProvider(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * @param holder  item view and some place to store some data conveniently.
     * @param menu item bean data in your data source collection.
     */
    @Override
    protected void onBindViewHolder(final Holder holder, final ChatAttachMenu menu) {
        // The cast holds because onCreateViewHolder puts a ChatAttachButton in every Holder it
        // creates.
        final ChatAttachButton imageButton = (ChatAttachButton) holder.itemView;
        imageButton.setValue(menu);
        // The handler closes over the menu passed to this call and hands it to the delegate
        // unchanged.
        RxViewAction.clickNoDouble(imageButton)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        if (delegate != null) {
                            delegate.onAttachButtonPressed(menu);
                        }
                    }
                });
    }

    @Override
    protected Holder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        final ChatAttachButton layout = new ChatAttachButton(parent.getContext());
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(layout);
    }
}
