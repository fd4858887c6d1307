/*
 * Supplies list rows for received text messages. createItemView creates a
 * TextMessageCellForReceive, applies the inherited group and avatar settings, and sets the shared
 * layout params. onBindItemView shows a MessageObject in the cell and connects the sender-side
 * bubble to the ChatDelegate. An avatar tap, a content tap and a content long-press each pass the
 * message's messageOwner to a distinct callback.
 */
package com.hyphenate.chatuidemo.ui.message.provider;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.hyphenate.chatuidemo.ui.message.MessageObject;
import com.hyphenate.chatuidemo.ui.message.cell.TextMessageCellForReceive;
import com.welritor.android.rx.rxbinding.RxViewAction;

import rx.functions.Action1;

public class EaseTextMessageForReceiveProvider extends MessageProvider<TextMessageCellForReceive, MessageObject> {


    /**
     * Public and read when each gesture fires, so reassigning it affects rows already bound. A
     * null value makes every gesture do nothing.
     */
    public ChatDelegate chatDelegate;

    public EaseTextMessageForReceiveProvider(boolean isGroup, ChatDelegate chatDelegate) {
        super(isGroup);
        this.chatDelegate = chatDelegate;
    }

    @Override
    protected TextMessageCellForReceive createItemView(LayoutInflater inflater, ViewGroup parent) {
        final TextMessageCellForReceive cell = new TextMessageCellForReceive(parent.getContext());
        // The group flag is set first because the cell is initialized before the avatar visibility
        // is applied.
        cell.init(parent.getContext(),isGroup);
        cell.updateAvatar(needShowAvatar);
        setItemLayoutParams(cell);
        return cell;
    }

    @Override
    protected void onBindItemView(TextMessageCellForReceive cell, final MessageObject message) {
        // The text is bound before the listeners are attached, and each listener captures this
        // call's message.
        cell.bindMessage(message);

        RxViewAction.clickNoDouble(cell.chatBubbleForFrom.bubbleAvatar).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (chatDelegate != null) {
                    chatDelegate.onAvatarClick(message.messageOwner);
                }
            }
        });
        RxViewAction.clickNoDouble(cell.chatBubbleForFrom.bubbleContent).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (chatDelegate != null) {
                    chatDelegate.onCellClick(message.messageOwner);
                }
            }
        });

        // Both the tap and this long-press listen on bubbleContent but report through different
        // callbacks, so the delegate can handle them separately.
        RxViewAction.longClick(cell.chatBubbleForFrom.bubbleContent).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (chatDelegate != null) {
                    chatDelegate.onCellLongClick(message.messageOwner);
                }
            }
        });
    }
}
