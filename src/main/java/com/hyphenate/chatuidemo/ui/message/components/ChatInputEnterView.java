/*
 * Builds the input bar in code and hangs its two popups, the attach grid and the voice panel, at
 * the bottom of the parent SizeNotifierFrameLayout. There showPopup keeps at most one of them
 * visible, at popupHeight. After each layout the parent reports the keyboard height to
 * onSizeChanged, which takes it as the new popupHeight and closes an open popup when the keyboard
 * opens. Holding the record button records an AMR file and hands its path, dialogId and length in
 * seconds to the delegate. onDestroy takes the popups back out of the parent.
 */
package com.hyphenate.chatuidemo.ui.message.components;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.hyphenate.chatuidemo.core.ChatNotificationCenter;
import com.hyphenate.chatuidemo.db.entity.ChatAttachMenu;
import com.hyphenate.util.PathUtil;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.log.FileLog;
import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.android.ui.Components.LayoutHelper;

import java.io.File;
import java.util.List;

/**
 * The chat's input bar: a voice toggle, the text field and the send button. Two popups take the
 * keyboard's place under the bar inside the parent layout: the attach grid (the "emoji" popup,
 * opened from the action bar's attach item) and the hold-to-talk voice panel.
 */
public class ChatInputEnterView extends LinearLayout implements SizeNotifierFrameLayout.SizeNotifierFrameLayoutDelegate {

    public interface ChatActivityEnterViewDelegate {
        void onMessageSend(String message);

        void needSendTyping();

        void onTextChanged(CharSequence text, boolean bigChange);

        void onAttachButtonHidden();

        void onAttachButtonShow();

        void onWindowSizeChanged(int size);

        void didPressedAttachButton(ChatAttachMenu value);

        void needClearVoicePlay();

        void onVoiceMessageSend(String path, String toId, int duration, boolean needEncrypt);
    }

    /**
     * The layout that hosts the popups; the constructor makes this view its delegate.
     */
    private final SizeNotifierFrameLayout sizeNotifierLayout;
    private final EditText messageEditText;
    private final ChatAttachLayout attachLayout;
    private final FrameLayout voicePanel;
    private final VoiceCircleImageView recordButton;
    private ChatActivityEnterViewDelegate delegate;
    private ActionBarMenuItem attachItem;
    private String dialogId;
    /**
     * The height of both popups: it starts at 220dp and then follows the last keyboard height
     * above 20dp.
     */
    private int popupHeight = AndroidUtilities.dp(220);

    /**
     * Non-null only while a recording runs; stopRecording checks it, so stopping twice does
     * nothing the second time.
     */
    private MediaRecorder recorder;
    private File recordFile;
    /**
     * The elapsedRealtime at the start, used to work out the length in whole seconds.
     */
    private long recordStart;
    /**
     * Whether the finger is past the cancel line, so that a notification goes out only when this
     * flips.
     */
    private boolean recordCancel;

    public ChatInputEnterView(Activity context, SizeNotifierFrameLayout parent, boolean isChat, int chatType) {
        super(context);
        sizeNotifierLayout = parent;
        // This replaces any earlier delegate of the parent, so keyboard changes reach
        // onSizeChanged here.
        sizeNotifierLayout.setDelegate(this);
        setOrientation(VERTICAL);
        setBackgroundColor(0xffffffff);
        setFocusable(true);
        setFocusableInTouchMode(true);

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        addView(row, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        ImageView voiceButton = new ImageView(context);
        voiceButton.setScaleType(ImageView.ScaleType.CENTER);
        voiceButton.setImageResource(android.R.drawable.ic_btn_speak_now);
        voiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works as a toggle: an open voice panel gives way to the keyboard; otherwise the
                // panel opens and the keyboard hides.
                if (isVoicePopupShowing()) {
                    showPopup(null);
                    AndroidUtilities.showKeyboard(messageEditText);
                } else {
                    showPopup(voicePanel);
                }
            }
        });
        row.addView(voiceButton, LayoutHelper.createLinear(48, 48));

        messageEditText = new EditText(context);
        messageEditText.setHint("输入消息");
        messageEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        messageEditText.setMaxLines(4);
        messageEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field closes any popup so the keyboard gets the space.
                showPopup(null);
            }
        });
        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (delegate != null) {
                    // bigChange is true when more than one character changes at once. Pasting
                    // "hello" into an empty field gives count 5 and before 0, so true; typing one
                    // letter gives 1, so false.
                    delegate.onTextChanged(s, Math.abs(count - before) > 1);
                    // Typing is signalled only while the field holds text.
                    if (s.length() > 0) {
                        delegate.needSendTyping();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Width 0 with weight 1 gives the field all the space the buttons leave.
        row.addView(messageEditText, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f, Gravity.CENTER_VERTICAL));

        SendMessageButton sendButton = new SendMessageButton(context);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only text sends nothing and stays in the field, as does any text when
                // no delegate is set.
                String text = messageEditText.getText().toString().trim();
                if (text.length() > 0 && delegate != null) {
                    delegate.onMessageSend(text);
                    messageEditText.setText("");
                }
            }
        });
        row.addView(sendButton, LayoutHelper.createLinear(56, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 4, 0, 8, 0));

        attachLayout = new ChatAttachLayout(context);
        attachLayout.setBackgroundColor(0xffffffff);
        attachLayout.setChatAttachButtonDelegate(new ChatAttachLayout.ChatAttachButtonDelegate() {
            @Override
            public void onChatAttachButtonPressed(ChatAttachMenu item) {
                if (delegate != null) {
                    delegate.didPressedAttachButton(item);
                }
            }
        });

        voicePanel = new FrameLayout(context);
        voicePanel.setBackgroundColor(0xfff5f5f5);
        recordButton = new VoiceCircleImageView(context);
        recordButton.setColor(0xff2196f3);
        recordButton.setIcon(android.R.drawable.ic_btn_speak_now);
        recordButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onRecordTouch(event);
            }
        });
        voicePanel.addView(recordButton, LayoutHelper.createFrame(96, 96, Gravity.CENTER));

        // The popups are children of the parent, not of this bar. They are anchored to its bottom
        // and hidden until showPopup picks one.
        for (View popup : new View[]{attachLayout, voicePanel}) {
            popup.setVisibility(GONE);
            parent.addView(popup, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, popupHeight, Gravity.BOTTOM));
        }
    }

    public void setDelegate(ChatActivityEnterViewDelegate delegate) {
        this.delegate = delegate;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    /**
     * The action bar item that opens the attach grid; it is hidden while there is nothing to attach.
     */
    public void addToAttachLayout(ActionBarMenuItem item) {
        // Only stored here; setAttachValue sets its visibility, so call this first.
        attachItem = item;
    }

    public void setAttachValue(List<ChatAttachMenu> values) {
        attachLayout.setValue(values);
        if (attachItem != null) {
            // A null or empty list hides the attach item.
            attachItem.setVisibility(values == null || values.isEmpty() ? GONE : VISIBLE);
        }
    }

    /**
     * A view shown above the input row; it starts hidden.
     */
    public void addTopView(View view, int height) {
        view.setVisibility(GONE);
        // Index 0 puts the view above the input row.
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, height));
    }

    /**
     * Shows the given popup (null: none) in the keyboard's place.
     */
    private void showPopup(View popup) {
        for (View view : new View[]{attachLayout, voicePanel}) {
            // The height is refreshed on each call because popupHeight follows the keyboard.
            view.getLayoutParams().height = popupHeight;
            view.setVisibility(view == popup ? VISIBLE : GONE);
        }
        if (popup != null) {
            // The keyboard hides only when a popup opens; closing all popups leaves it as it is.
            AndroidUtilities.hideKeyboard(messageEditText);
        }
        // The parent is laid out again because the popups are its children, and that layout also
        // reports a fresh keyboard height.
        sizeNotifierLayout.requestLayout();
    }

    public void updateAttchView() {
        // Toggles the attach grid and closes the voice panel when the grid opens.
        showPopup(isEmojiShowing() ? null : attachLayout);
    }

    public boolean isEmojiShowing() {
        return attachLayout.getVisibility() == VISIBLE;
    }

    public boolean isVoicePopupShowing() {
        return voicePanel.getVisibility() == VISIBLE;
    }

    public void hideEmojiPopup() {
        if (isEmojiShowing()) {
            showPopup(null);
        }
    }

    public void hideVoicePopup() {
        if (isVoicePopupShowing()) {
            // A recording in progress is discarded before the panel closes.
            stopRecording(false);
            showPopup(null);
        }
    }

    public boolean isPopupView(View view) {
        return view == attachLayout || view == voicePanel;
    }

    /**
     * The height the open popup takes under the input row, 0 when none is open.
     */
    public int getEmojiPadding() {
        // Either popup counts, since both share popupHeight.
        return isEmojiShowing() || isVoicePopupShowing() ? popupHeight : 0;
    }

    /**
     * A keyboard that opens closes the popups; its height becomes theirs.
     */
    @Override
    public void onSizeChanged(int keyboardHeight) {
        // Values up to 20dp, such as 0 with the keyboard closed, leave popupHeight as it was. A
        // keyboard of 800 pixels makes both popups 800 tall and closes an open one. The layout
        // that follows reports again, but with no popup open nothing is closed a second time.
        if (keyboardHeight > AndroidUtilities.dp(20)) {
            popupHeight = keyboardHeight;
            if (getEmojiPadding() != 0) {
                showPopup(null);
            }
        }
        if (delegate != null) {
            // The delegate gets the parent's height left above the keyboard, e.g. 1800 - 800 =
            // 1000.
            delegate.onWindowSizeChanged(sizeNotifierLayout.getHeight() - keyboardHeight);
        }
    }

    public void setFieldFocused(boolean focus) {
        if (focus) {
            messageEditText.requestFocus();
        } else {
            messageEditText.clearFocus();
        }
    }

    public void onResume() {
        // The field starts unfocused when the screen returns.
        setFieldFocused(false);
    }

    public void onPause() {
        // Leaving the screen discards a recording and closes the voice panel and the keyboard.
        hideVoicePopup();
        AndroidUtilities.hideKeyboard(messageEditText);
    }

    public void onDestroy() {
        // Stops without sending, then takes the popups out of the parent, which would otherwise
        // keep them.
        stopRecording(false);
        for (View popup : new View[]{attachLayout, voicePanel}) {
            sizeNotifierLayout.removeView(popup);
        }
    }

    /**
     * Hold to record; sliding up by more than 48dp and releasing cancels.
     */
    private boolean onRecordTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecording();
                break;
            case MotionEvent.ACTION_MOVE:
                if (recorder != null) {
                    // getY is relative to the button's top, so the cancel line lies 48dp above the
                    // button.
                    boolean cancel = event.getY() < -AndroidUtilities.dp(48);
                    if (cancel != recordCancel) {
                        recordCancel = cancel;
                        // One event per crossing tells listeners whether a release would cancel.
                        ChatNotificationCenter.getInstance().postNotificationName(cancel ? ChatNotificationCenter.prepareCancelVoice : ChatNotificationCenter.resumeVoice);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Release sends unless the finger ended past the cancel line.
                stopRecording(!recordCancel);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture never sends.
                stopRecording(false);
                break;
        }
        // Consuming every event, ACTION_DOWN included, keeps the gesture's move and up events
        // coming to this view.
        return true;
    }

    private void startRecording() {
        if (delegate != null) {
            // Any voice playback is cleared before the microphone is taken.
            delegate.needClearVoicePlay();
        }
        File dir = PathUtil.getInstance().getVoicePath();
        if (dir == null) {
            // Falls back to the app's files folder when the voice path is null.
            dir = getContext().getFilesDir();
        }
        // For example, dialogId "42" at 123456 ms gives "42123456.amr".
        recordFile = new File(dir, dialogId + System.currentTimeMillis() + ".amr");
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, output format, encoder, file, prepare,
            // start.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(recordFile.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            FileLog.e(e);
            // On failure recorder stays null, so a later stopRecording does nothing.
            mediaRecorder.release();
            Toast.makeText(getContext(), "录音失败", Toast.LENGTH_SHORT).show();
            return;
        }
        recorder = mediaRecorder;
        recordStart = SystemClock.elapsedRealtime();
        // Each recording starts out not cancelled.
        recordCancel = false;
        recordButton.showRing(true);
        ChatNotificationCenter.getInstance().postNotificationName(ChatNotificationCenter.showVoice);
    }

    /**
     * A recording shorter than a second is dropped.
     */
    private void stopRecording(boolean send) {
        // When nothing is recording there is nothing to stop or delete.
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (Exception e) {
            // stop throws when no audio was captured, as after a very short press, and such a file
            // is not sent.
            send = false;
        }
        recorder.release();
        recorder = null;
        recordButton.showRing(false);
        ChatNotificationCenter.getInstance().postNotificationName(ChatNotificationCenter.hideVoice);
        // Whole seconds, truncated: 1.9 s gives 1 and 0.8 s gives 0.
        int seconds = (int) ((SystemClock.elapsedRealtime() - recordStart) / 1000);
        // The too-short toast shows only when the recording was meant to be sent.
        if (send && seconds < 1) {
            Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
            send = false;
        }
        if (send && delegate != null) {
            // needEncrypt is always false here.
            delegate.onVoiceMessageSend(recordFile.getAbsolutePath(), dialogId, seconds, false);
        } else {
            // Cancelled, failed, too-short or undelivered recordings are deleted, so no file is
            // left behind.
            recordFile.delete();
        }
    }
}
