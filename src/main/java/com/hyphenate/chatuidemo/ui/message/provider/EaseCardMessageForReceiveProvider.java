/*
 * Supplies list rows for received card messages. createItemView builds and configures one
 * CardMessageCellForReceive per view. onBindItemView fills that cell with a MessageObject and
 * connects its sender-side bubble to the ChatDelegate. A tap on the avatar and a tap on the bubble
 * content each pass the message's messageOwner to a different delegate callback. No long-press
 * handler is attached here.
 */
package com.hyphenate.chatuidemo.ui.message.provider;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.hyphenate.chatuidemo.ui.message.MessageObject;
import com.hyphenate.chatuidemo.ui.message.cell.CardMessageCellForReceive;
import com.welritor.android.rx.rxbinding.RxViewAction;

import rx.functions.Action1;

public class EaseCardMessageForReceiveProvider extends MessageProvider<CardMessageCellForReceive, MessageObject> {
    /**
     * Optional. Each handler checks it for null at click time before calling it.
     */
    private ChatDelegate chatdelegate;

    public EaseCardMessageForReceiveProvider(boolean isGroup, ChatDelegate chatdelegate) {
        super(isGroup);
        this.chatdelegate = chatdelegate;
    }

    @Override
    protected CardMessageCellForReceive createItemView(LayoutInflater inflater, ViewGroup parent) {
        final CardMessageCellForReceive cell = new CardMessageCellForReceive(parent.getContext());
        // isGroup and needShowAvatar are inherited, so every cell this provider creates gets the
        // same group and avatar settings.
        cell.init(parent.getContext(), isGroup);
        cell.updateAvatar(needShowAvatar);
        setItemLayoutParams(cell);
        return cell;
    }

    @Override
    protected void onBindItemView(CardMessageCellForReceive cell, final MessageObject messageObject) {
        // The message content is bound before the handlers are attached, and each handler captures
        // this call's messageObject.
        cell.bindMessage(messageObject);
        RxViewAction.clickNoDouble(cell.chatBubbleForFrom.bubbleAvatar).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (chatdelegate != null) {
                    chatdelegate.onAvatarClick(messageObject.messageOwner);
                }
            }
        });
        RxViewAction.clickNoDouble(cell.chatBubbleForFrom.bubbleContent).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (chatdelegate != null) {
                    chatdelegate.onCellClick(messageObject.messageOwner);
                }
            }
        });
    }
}
