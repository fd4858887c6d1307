/*
 * Shared base for voice message rows. createMessageContentView builds an icon and a duration
 * label, bindMessage shows the voice length, and didPressedButton drives playback as a small state
 * machine kept in buttonState. Taps call VoicePlayController, whose callbacks feed back into the
 * subclass hooks updateButtonState and updatePlayProgress, so the icon follows playback. Starting
 * playback of an incoming message also marks it read and listened through the EMClient chat
 * manager.
 */
package com.hyphenate.chatuidemo.ui.message.cell;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.chatuidemo.R;
import com.hyphenate.chatuidemo.core.VoicePlayController;
import com.hyphenate.chatuidemo.ui.message.MessageObject;
import com.welritor.android.ui.Components.LayoutHelper;

public abstract class VoiceMessageCell extends ChatMessageCellForTimeSection {

    protected ImageView voiceView;
    protected TextView timeView;

    private EMVoiceMessageBody voiceBody;

    public VoiceMessageCell(Context context) {
        super(context);
    }

    @Override
    public void bindMessage(MessageObject message) {
        super.bindMessage(message);
        // The cast requires every bound message to carry a voice body; any other body type makes
        // bindMessage throw ClassCastException.
        voiceBody = (EMVoiceMessageBody) message.messageOwner.getBody();
        int length = voiceBody.getLength();
        // For example, a length of 7 is shown as 7".
        timeView.setText(String.format("%d\"", length));
    }

    protected void createMessageContentView(Context context, LinearLayout parent, boolean isUser) {
        parent.setGravity(isUser ? Gravity.RIGHT : Gravity.LEFT);
        FrameLayout voiceFrame = new FrameLayout(context);

        voiceView = new ImageView(context);
        voiceView.setScaleType(ImageView.ScaleType.CENTER);
        voiceView.setImageResource(isUser? R.drawable.ease_chatto_voice_playing:R.drawable.ease_chatfrom_voice_playing);
        // The icon goes on the end side when isUser is true and on the start side otherwise; the
        // margins swap sides between the two cases, so the two layouts mirror each other.
        voiceFrame.addView(voiceView, LayoutHelper.createFrame(24, 24, (isUser?Gravity.END:Gravity.START) | Gravity.CENTER_VERTICAL, isUser? 32:8, 8, isUser? 8:32, 8));

        timeView = new TextView(context);
        timeView.setMinLines(1);
        timeView.setEllipsize(TextUtils.TruncateAt.END);
        timeView.setTextColor(getResources().getColor(R.color.body_text_2));
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        // The duration label takes the side opposite the icon, with its larger 64 margin on the
        // icon's side.
        voiceFrame.addView(timeView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, (isUser?Gravity.START:Gravity.END) | Gravity.CENTER_VERTICAL, isUser? 8:64, 8, isUser? 64:8, 8));

        parent.addView(voiceFrame, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
    }

    protected abstract void updateButtonState(int state);
    protected abstract void updatePlayProgress();
    protected abstract void tryCancelSend();

    /**
     * These must stay final with constant initializers, because the subclasses use them as switch
     * case labels, and case labels accept only constant expressions.
     */
    public final int ON_STOP = 0;
    public final int ON_PLAYING = 1;

    /**
     * Besides ON_STOP and ON_PLAYING, didPressedButton also reacts to the raw values 2, 3 and 4,
     * which reach this field through updateButtonState.
     */
    protected int buttonState = ON_STOP;
    public void didPressedButton() {
        if (buttonState == ON_STOP) {
            boolean isPlaying = VoicePlayController.getInstance().playVoice(messageObject.messageOwner, new VoicePlayController.VoicePlayCallback() {
                @Override
                public void onProgress(String msgId, int length,int current) {
                    updatePlayProgress();
                }

                @Override
                public void onStarted(String msgId, int mediaLength) {
                    // The cell switches to playing only when the reported id equals this message's
                    // getDialogId(), so a start event naming another id leaves this icon alone.
                    if (TextUtils.equals(msgId, messageObject.getDialogId())) {
                        updateButtonState(ON_PLAYING);
                    }
                }

                @Override
                public void onStopped(String msgId) {
                    updateButtonState(ON_STOP);
                }
            });

            if (isPlaying && !messageObject.isOut()) {
                try {
                    if (messageObject.isUnread()) {
                        // The flag is set before the network ack so that, if the ack throws, the
                        // catch below can revert it. Group chats get the local flag but no read
                        // ack to the sender.
                        messageObject.setAcked(true);
                        if (messageObject.messageOwner.getChatType() != EMMessage.ChatType.GroupChat) {
                            EMClient.getInstance().chatManager().ackMessageRead(messageObject.messageOwner.getFrom(), messageObject.getDialogId());
                        }
                    }
                } catch (Exception e) {
                    messageObject.setAcked(false);
                }
                // The voice is marked listened separately from the read ack, so this runs even
                // when the ack failed.
                if (!messageObject.messageOwner.isListened()) {
                    EMClient.getInstance().chatManager().setVoiceMessageListened(messageObject.messageOwner);
                }
            }
        } else if (buttonState == ON_PLAYING) {
            // Stops the shared controller and resets the icon immediately, rather than waiting for
            // onStopped.
            VoicePlayController.getInstance().stopPlayVoice();
            updateButtonState(ON_STOP);
        } else if (buttonState == 2) {
            // start download, then mark as downloading
            downloadAudioIfNeed();
            updateButtonState(3);
        } else if (buttonState == 3) {
            updateButtonState(2);
        } else if (buttonState == 4 && messageObject.isOut() && messageObject.isSending()) {
            // This branch applies only to an outgoing message that is still sending. Any other
            // buttonState value falls through with no effect.
            tryCancelSend();
        }
    }

    protected void downloadAudioIfNeed() {
        // The download runs only when isSendError() is true; otherwise this method does nothing.
        if (messageObject.isSendError()) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    // downloadAttachment runs on the AsyncTask worker thread, which keeps the call
                    // off the UI thread. onPostExecute adds nothing beyond the default behaviour.
                    EMClient.getInstance().chatManager().downloadAttachment(messageObject.messageOwner);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);

                }
            }.execute();
        }
    }
}
