/*
 * Supplies list rows for received image messages. createItemView builds one
 * ImageMessageCellForReceive with the provider's group and avatar settings and applies the shared
 * item layout. onBindItemView loads a MessageObject into that cell, then connects three gestures
 * on the sender-side bubble to the ChatDelegate: an avatar tap, a content tap and a content
 * long-press. Each gesture passes the message's messageOwner to its own callback.
 */
package com.hyphenate.chatuidemo.ui.message.provider;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.hyphenate.chatuidemo.ui.message.MessageObject;
import com.hyphenate.chatuidemo.ui.message.cell.ImageMessageCellForReceive;
import com.welritor.android.rx.rxbinding.RxViewAction;

import rx.functions.Action1;

public class EaseImageMessageForReceiveProvider extends MessageProvider<ImageMessageCellForReceive, MessageObject> {
    /**
     * May be null. Every handler below then silently skips its callback.
     */
    private ChatDelegate chatDelegate;

    public EaseImageMessageForReceiveProvider(boolean isGroup, ChatDelegate chatDelegate) {
        super(isGroup);
        this.chatDelegate = chatDelegate;
    }

    @Override
    protected ImageMessageCellForReceive createItemView(LayoutInflater inflater, ViewGroup parent) {
        final ImageMessageCellForReceive cell = new ImageMessageCellForReceive(parent.getContext());
        // The cell is initialized with the group flag before updateAvatar runs. Both read settings
        // held by the MessageProvider base.
        cell.init(parent.getContext(), isGroup);
        cell.updateAvatar(needShowAvatar);
        setItemLayoutParams(cell);

        return cell;
    }

    @Override
    protected void onBindItemView(ImageMessageCellForReceive cell, final MessageObject messageObject) {
        // The handlers below are attached after binding and close over this call's messageObject.
        cell.bindMessage(messageObject);

        RxViewAction.clickNoDouble(cell.chatBubbleForFrom.bubbleAvatar).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (chatDelegate != null) {
                    chatDelegate.onAvatarClick(messageObject.messageOwner);
                }
            }
        });
        RxViewAction.clickNoDouble(cell.chatBubbleForFrom.bubbleContent).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (chatDelegate != null) {
                    chatDelegate.onCellClick(messageObject.messageOwner);
                }
            }
        });
        // A long-press on the content view goes to onCellLongClick instead of onCellClick, so the
        // delegate can tell the two gestures apart.
        RxViewAction.longClick(cell.chatBubbleForFrom.bubbleContent).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (chatDelegate != null) {
                    chatDelegate.onCellLongClick(messageObject.messageOwner);
                }
            }
        });
    }
}
