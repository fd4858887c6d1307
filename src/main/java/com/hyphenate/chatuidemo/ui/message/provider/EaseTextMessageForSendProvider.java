/*
 * Supplies list rows for text messages the user sent. createItemView builds a
 * TextMessageCellForSend using the provider's group and avatar settings and the shared item
 * layout. onBindItemView shows a MessageObject and connects the outgoing-side bubble
 * (chatBubbleForTo) to the ChatDelegate. Avatar taps, content taps and content long-presses each
 * forward the message's messageOwner through their own callback.
 */
package com.hyphenate.chatuidemo.ui.message.provider;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.hyphenate.chatuidemo.ui.message.MessageObject;
import com.hyphenate.chatuidemo.ui.message.cell.TextMessageCellForSend;
import com.welritor.android.rx.rxbinding.RxViewAction;

import rx.functions.Action1;

public class EaseTextMessageForSendProvider extends MessageProvider<TextMessageCellForSend, MessageObject> {


    /**
     * Public and checked for null each time a gesture fires. Setting it later therefore takes
     * effect on existing rows, and null disables all three gestures.
     */
    public ChatDelegate chatDelegate;

    public EaseTextMessageForSendProvider(boolean isGroup,ChatDelegate chatDelegate) {
        super(isGroup);
        this.chatDelegate=chatDelegate;
    }

    @Override
    protected TextMessageCellForSend createItemView(LayoutInflater inflater, ViewGroup parent) {
        final TextMessageCellForSend cell = new TextMessageCellForSend(parent.getContext());
        // The cell is initialized with isGroup before updateAvatar, the same order used by the
        // other message providers.
        cell.init(parent.getContext(),isGroup);
        cell.updateAvatar(needShowAvatar);
        setItemLayoutParams(cell);
        return cell;
    }

    @Override
    protected void onBindItemView(TextMessageCellForSend cell, final MessageObject messageObject) {
        // Binding comes first. The handlers then capture this call's messageObject and report its
        // messageOwner.
        cell.bindMessage(messageObject);
        RxViewAction.clickNoDouble(cell.chatBubbleForTo.bubbleAvatar).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if(chatDelegate!=null){
                    chatDelegate.onAvatarClick(messageObject.messageOwner);
                }
            }
        });
        RxViewAction.clickNoDouble(cell.chatBubbleForTo.bubbleContent).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if(chatDelegate!=null){
                    chatDelegate.onCellClick(messageObject.messageOwner);
                }
            }
        });
        // The long-press shares the content view with the tap above but goes to onCellLongClick,
        // keeping the two gestures separate for the delegate.
        RxViewAction.longClick(cell.chatBubbleForTo.bubbleContent).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if(chatDelegate!=null){
                    chatDelegate.onCellLongClick(messageObject.messageOwner);
                }
            }
        });
    }

}
