/*
 * Incoming card cell. init builds a left-aligned ChatBubbleForFrom holding a full-width card, plus
 * a delegate that posts the card's actions. bindMessage then fills the avatar, name, card and
 * state for each message. init must run before bindMessage or updateAvatar, because both use the
 * bubble it creates.
 */
package com.hyphenate.chatuidemo.ui.message.cell;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;

import com.hyphenate.chatuidemo.core.MessageUtils;
import com.hyphenate.chatuidemo.ui.message.MessageObject;
import com.hyphenate.chatuidemo.ui.message.components.CardMessageContent;

public class CardMessageCellForReceive extends CardMessageCell {

    public ChatBubbleForFrom chatBubbleForFrom;

    public CardMessageCellForReceive(Context context) {
        super(context);
    }

    @Override
    public void bindMessage(MessageObject messageObject) {
        // The superclass call sets the day tip above the bubble before the bubble itself is
        // filled.
        super.bindMessage(messageObject);

        chatBubbleForFrom.setAvatar(messageObject.userAvatar);
        // The name only appears when the bubble was built with showTime true; otherwise the bubble
        // has no name label and this call does nothing.
        chatBubbleForFrom.setUserName(messageObject.userName);

        cardMessageContent.setValue(messageObject);
        if (messageObject.needMessageState()) {
            chatBubbleForFrom.needMessageState(messageObject.getStateIcon(), messageObject.getStateText());
        } else {
            chatBubbleForFrom.needHideMessageState();
        }

        // Runs last, after all content is set, and applies the message's needIgnore flag to
        // chatContent.
        ignoreMessage(messageObject);
    }

    @Override
    public void init(Context context, boolean showTime) {

        setGravity(Gravity.LEFT);

        chatBubbleForFrom = new ChatBubbleForFrom(context);
        // The last argument makes the bubble and its content box stretch across the row instead of
        // wrapping the card.
        chatBubbleForFrom.init(context, showTime, true);
        chatContent.addView(chatBubbleForFrom, ChatBubbleForFrom.createRowLayoutParams());
        createMessageContentView(context, chatBubbleForFrom.bubbleContent, false, new CardMessageContent.Delegate() {
            @Override
            public void onMessageActionPressed(int position) {
                Log.d("MessageAction", "begin");
                // messageObject is read when the button is pressed, so the action comes from
                // whichever message the cell holds at that moment, not the one bound when init
                // ran. If there is no action at that position, nothing is posted.
                MessageObject.MessageAction action = messageObject.getMessageAction(position);
                if (action != null) {
                    Log.d("MessageAction", "post");

                    MessageUtils.postMessageAction(messageObject,action);
                }
            }
        });
    }

    @Override
    public void updateAvatar(boolean hasAvatar) {
        chatBubbleForFrom.updateAvatar(hasAvatar);
    }
}
