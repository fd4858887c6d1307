/*
 * Incoming voice message row. init left-aligns the row, adds a ChatBubbleForFrom to chatContent
 * and builds the icon and duration label in its bubbleContent. bindMessage adds the sender's
 * avatar and name. updateButtonState is called from VoiceMessageCell.didPressedButton and from the
 * playback callbacks; it swaps the icon and animates it while playing.
 */
package com.hyphenate.chatuidemo.ui.message.cell;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;

import com.hyphenate.chatuidemo.R;
import com.hyphenate.chatuidemo.ui.message.MessageObject;

public class VoiceMessageCellForReceive extends VoiceMessageCell {

    public ChatBubbleForFrom chatBubbleForFrom;

    public VoiceMessageCellForReceive(Context context) {
        super(context);
    }

    @Override
    public void bindMessage(MessageObject message) {
        super.bindMessage(message);
        chatBubbleForFrom.setAvatar(message.userAvatar);
        chatBubbleForFrom.setUserName(message.userName);
    }

    @Override
    public void init(Context context, boolean showAvatar) {
        setGravity(Gravity.LEFT);

        chatBubbleForFrom = new ChatBubbleForFrom(context);
        chatBubbleForFrom.init(context, showAvatar, false);
        chatContent.addView(chatBubbleForFrom, ChatBubbleForFrom.createRowLayoutParams());

        createMessageContentView(context, chatBubbleForFrom.bubbleContent, false);
    }

    @Override
    public void updateAvatar(boolean showAvatar) {
        chatBubbleForFrom.updateAvatar(showAvatar);
    }

    @Override
    protected void tryCancelSend() {

    }

    @Override
    protected void updateButtonState(int state) {
        // The state is stored first because didPressedButton branches on buttonState at the next
        // tap.
        buttonState = state;
        int resId = 0;
        switch (buttonState) {
            case ON_PLAYING:
                resId = R.drawable.voice_from_icon;
                break;
            case ON_STOP:
            // Every state other than ON_PLAYING, including 2, 3 and 4, shows the idle icon.
            default:
                resId = R.drawable.ease_chatfrom_voice_playing;
                break;
        }

        voiceView.setImageResource(resId);

        if (buttonState == ON_PLAYING) {
            // The cast assumes voice_from_icon is an animation drawable; any other resource type
            // would throw ClassCastException here.
            AnimationDrawable draw = (AnimationDrawable) voiceView.getDrawable();
            draw.start();
        }
    }

    @Override
    protected void updatePlayProgress() {

    }
}
