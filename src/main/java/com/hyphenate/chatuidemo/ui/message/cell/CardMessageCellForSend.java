/*
 * Outgoing card cell. init builds a right-aligned ChatBubbleForTo holding a full-width card, and
 * bindMessage fills only the avatar and the card, while the superclass handles the day tip.
 */
package com.hyphenate.chatuidemo.ui.message.cell;

import android.content.Context;
import android.view.Gravity;

import com.hyphenate.chatuidemo.ui.message.MessageObject;

public class CardMessageCellForSend extends CardMessageCell {

    private ChatBubbleForTo chatBubbleForTo;

    public CardMessageCellForSend(Context context) {
        super(context);
    }

    /**
     * Sent cards show the avatar and the card; this bubble has no user name or state view to fill.
     */
    @Override
    public void bindMessage(MessageObject messageObject) {
        super.bindMessage(messageObject);

        chatBubbleForTo.setAvatar(messageObject.userAvatar);
        cardMessageContent.setValue(messageObject);
    }

    @Override
    public void init(Context context, boolean showTime) {
        setGravity(Gravity.RIGHT);

        chatBubbleForTo = new ChatBubbleForTo(context);
        // The third argument makes the bubble and its content fill the row width instead of
        // wrapping the card.
        chatBubbleForTo.init(context, showTime, true);
        chatContent.addView(chatBubbleForTo, ChatBubbleForTo.createRowLayoutParams());

        // The null delegate leaves the sent card with no action handler, unlike the receive cell.
        createMessageContentView(context, chatBubbleForTo.bubbleContent, true,null);
    }

    @Override
    public void updateAvatar(boolean hasAvatar) {
        chatBubbleForTo.updateAvatar(hasAvatar);
    }

}
