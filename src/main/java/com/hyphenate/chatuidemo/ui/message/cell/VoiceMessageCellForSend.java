/*
 * Outgoing voice message row, mirroring the receive version. init right-aligns the row, adds a
 * ChatBubbleForTo and builds the icon and label with isUser set to true. bindMessage sets only the
 * avatar. updateButtonState switches between the idle and playing icons as VoiceMessageCell's
 * playback callbacks report. init must run before any binding, since chatBubbleForTo starts null.
 */
package com.hyphenate.chatuidemo.ui.message.cell;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;

import com.hyphenate.chatuidemo.R;
import com.hyphenate.chatuidemo.ui.message.MessageObject;

public class VoiceMessageCellForSend extends VoiceMessageCell {

    public ChatBubbleForTo chatBubbleForTo;

    public VoiceMessageCellForSend(Context context) {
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

    @Override
    protected void tryCancelSend() {

    }


    @Override
    protected void updateButtonState(int state) {
        // The state is kept in buttonState so the next didPressedButton call picks the matching
        // branch.
        buttonState = state;
        int resId = 0;
        switch (buttonState) {
            case ON_PLAYING:
                resId = R.drawable.voice_to_icon;
                break;
            case ON_STOP:
            // Any state but ON_PLAYING, including 2, 3 and 4 from didPressedButton, falls back to
            // the idle icon.
            default:
                resId = R.drawable.ease_chatto_voice_playing;
                break;
        }

        voiceView.setImageResource(resId);

        if (buttonState == ON_PLAYING) {
            // Requires voice_to_icon to resolve to an AnimationDrawable; otherwise this cast
            // throws before the animation starts.
            AnimationDrawable draw = (AnimationDrawable) voiceView.getDrawable();
            draw.start();
        }
    }

    @Override
    protected void updatePlayProgress() {

    }
}
