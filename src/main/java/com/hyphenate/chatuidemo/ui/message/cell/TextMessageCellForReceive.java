/*
 * Incoming text message row. init left-aligns the row, adds a ChatBubbleForFrom to chatContent and
 * has TextMessageCell build the text view inside the bubble's bubbleContent. bindMessage fills the
 * text through the parent class, then sets the sender's avatar and name. Both bindMessage and
 * updateAvatar assume init has already created chatBubbleForFrom.
 */
package com.hyphenate.chatuidemo.ui.message.cell;

import android.content.Context;
import android.view.Gravity;

import com.hyphenate.chatuidemo.ui.message.MessageObject;

public class TextMessageCellForReceive extends TextMessageCell {

    public ChatBubbleForFrom chatBubbleForFrom;

    public TextMessageCellForReceive(Context context) {
        super(context);
    }

    @Override
    public void bindMessage(MessageObject message) {
        super.bindMessage(message);
        chatBubbleForFrom.setAvatar(message.userAvatar);
        chatBubbleForFrom.setUserName(message.userName);
    }

    @Override
    public void init(Context context, boolean isGroupChat) {
        setGravity(Gravity.LEFT);

        chatBubbleForFrom = new ChatBubbleForFrom(context);
        chatBubbleForFrom.init(context, isGroupChat, false);
        chatContent.addView(chatBubbleForFrom, ChatBubbleForFrom.createRowLayoutParams());

        createMessageContentView(context, chatBubbleForFrom.bubbleContent, false);
    }

    @Override
    public void updateAvatar(boolean showAvatar) {
        chatBubbleForFrom.updateAvatar(showAvatar);
    }
}
