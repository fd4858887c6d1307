/*
 * Supplies list rows for image messages the user sent. Rows are built once in createItemView and
 * filled in onBindItemView. Binding loads the MessageObject into the cell and connects the
 * outgoing-side bubble (chatBubbleForTo) to the ChatDelegate. An avatar tap, a content tap and a
 * content long-press each report the message's messageOwner through their own callback.
 */
package com.hyphenate.chatuidemo.ui.message.provider;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.hyphenate.chatuidemo.ui.message.MessageObject;
import com.hyphenate.chatuidemo.ui.message.cell.ImageMessageCellForSend;
import com.welritor.android.rx.rxbinding.RxViewAction;

import rx.functions.Action1;

public class EaseImageMessageForSendProvider extends MessageProvider<ImageMessageCellForSend, MessageObject> {


    /**
     * Public, so it can be replaced after construction. The handlers read this field when a
     * gesture fires, so a new value also applies to rows bound earlier.
     */
    public ChatDelegate chatDelegate;

    public EaseImageMessageForSendProvider(boolean isGroup, ChatDelegate chatDelegate) {
        super(isGroup);
        this.chatDelegate = chatDelegate;
    }

    @Override
    protected ImageMessageCellForSend createItemView(LayoutInflater inflater, ViewGroup parent) {
        final ImageMessageCellForSend cell = new ImageMessageCellForSend(parent.getContext());
        // Called with isGroup before updateAvatar, matching the order every provider in this
        // package uses.
        cell.init(parent.getContext(), isGroup);
        cell.updateAvatar(needShowAvatar);
        setItemLayoutParams(cell);

        return cell;
    }

    @Override
    protected void onBindItemView(ImageMessageCellForSend cell, final MessageObject messageObject) {
        // The bound message is captured by each handler below, which forward its messageOwner
        // rather than the MessageObject itself.
        cell.bindMessage(messageObject);

        RxViewAction.clickNoDouble(cell.chatBubbleForTo.bubbleAvatar).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (chatDelegate != null) {
                    chatDelegate.onAvatarClick(messageObject.messageOwner);
                }
            }
        });
        RxViewAction.clickNoDouble(cell.chatBubbleForTo.bubbleContent).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (chatDelegate != null) {
                    chatDelegate.onCellClick(messageObject.messageOwner);
                }
            }
        });
        // The long-press is attached to the same content view as the tap above but reaches the
        // separate onCellLongClick callback.
        RxViewAction.longClick(cell.chatBubbleForTo.bubbleContent).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (chatDelegate != null) {
                    chatDelegate.onCellLongClick(messageObject.messageOwner);
                }
            }
        });
    }
}
