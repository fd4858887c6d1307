/*
 * Builds an outgoing image message row, mirroring the receive version. init aligns the row right,
 * creates a ChatBubbleForTo in chatContent and fills its bubbleContent with isUser set to true.
 * bindMessage sets only the avatar and no user name. chatBubbleForTo is null until init runs, so
 * bindMessage and updateAvatar depend on init being called first.
 */
package com.hyphenate.chatuidemo.ui.message.cell;

import android.content.Context;
import android.view.Gravity;

import com.hyphenate.chatuidemo.ui.message.MessageObject;

public class ImageMessageCellForSend extends ImageMessageCell {

    public ChatBubbleForTo chatBubbleForTo;

    public ImageMessageCellForSend(Context context) {
        super(context);
    }

    @Override
    public void bindMessage(MessageObject message) {
        super.bindMessage(message);
        chatBubbleForTo.setAvatar(message.userAvatar);
    }

    @Override
    public void init(Context context, boolean showAvatar) {
        setGravity(Gravity.RIGHT);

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
