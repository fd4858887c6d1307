/*
 * Outgoing text message row. init adds a ChatBubbleForTo to chatContent and builds the text view
 * in its bubbleContent with isUser set to true, which right-aligns the bubble content. bindMessage
 * sets the text through the parent class and then sets only the avatar. init must run first, since
 * chatBubbleForTo starts null.
 */
package com.hyphenate.chatuidemo.ui.message.cell;

import android.content.Context;

import com.hyphenate.chatuidemo.ui.message.MessageObject;

public class TextMessageCellForSend extends TextMessageCell {

    public ChatBubbleForTo chatBubbleForTo;

    public TextMessageCellForSend(Context context) {
        super(context);
    }

    @Override
    public void bindMessage(MessageObject message) {
        super.bindMessage(message);
        chatBubbleForTo.setAvatar(message.userAvatar);
    }

    @Override
    public void init(Context context, boolean showAvatar) {
        chatBubbleForTo = new ChatBubbleForTo(context);
        chatBubbleForTo.init(context, showAvatar, false);
        chatContent.addView(chatBubbleForTo, ChatBubbleForTo.createRowLayoutParams());

        createMessageContentView(context, chatBubbleForTo.bubbleContent, true);
    }

    @Override
    public void updateAvatar(boolean showAvatar) {
        chatBubbleForTo.updateAvatar(showAvatar);
    }
}
