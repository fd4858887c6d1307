/*
 * Builds an incoming image message row. init aligns the row left, creates a sender bubble inside
 * chatContent and lets the inherited createMessageContentView fill that bubble's bubbleContent.
 * bindMessage then adds the sender's avatar and name. init has to run before bindMessage or
 * updateAvatar, because chatBubbleForFrom stays null until init creates it.
 */
package com.hyphenate.chatuidemo.ui.message.cell;

import android.content.Context;
import android.view.Gravity;

import com.hyphenate.chatuidemo.ui.message.MessageObject;

public class ImageMessageCellForReceive extends ImageMessageCell {

    public ChatBubbleForFrom chatBubbleForFrom;

    public ImageMessageCellForReceive(Context context) {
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
