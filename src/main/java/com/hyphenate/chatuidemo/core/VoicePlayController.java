/*
 * Keeps at most one MediaPlayer, together with the id of its message and its callback, in shared
 * fields that playVoice fills and stopPlayVoice clears. A self-rescheduling ticker reads those
 * fields, so it ends on its own once they are cleared. They are cleared by a new playback, by the
 * end of the file or by onDestroy.
 */
package com.hyphenate.chatuidemo.core;

import android.media.MediaPlayer;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.log.FileLog;

import java.io.File;

/**
 * Plays one voice message at a time through MediaPlayer; starting another stops the current one.
 * The callback hears start, progress (every 200 ms) and stop on the main thread.
 */
public class VoicePlayController {

    public interface VoicePlayCallback {
        void onProgress(String msgId, int length, int current);

        void onStarted(String msgId, int mediaLength);

        void onStopped(String msgId);
    }

    private static final VoicePlayController instance = new VoicePlayController();

    private MediaPlayer player;
    private String playingMsgId;
    private VoicePlayCallback callback;

    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            // Reschedules only while playing; once stopPlayVoice clears the player and the
            // callback, the next tick does nothing and the loop ends.
            if (player != null && callback != null) {
                callback.onProgress(playingMsgId, player.getDuration(), player.getCurrentPosition());
                AndroidUtilities.runOnUIThread(this, 200);
            }
        }
    };

    public static VoicePlayController getInstance() {
        return instance;
    }

    /**
     * Returns whether playback began; a message without a local recording plays nothing.
     */
    public boolean playVoice(EMMessage message, VoicePlayCallback callback) {
        // Stopping first gives the earlier callback its onStopped before the new one starts. The
        // message body must be an EMVoiceMessageBody, or the cast fails.
        stopPlayVoice();
        String path = ((EMVoiceMessageBody) message.getBody()).getLocalUrl();
        if (path == null || !new File(path).exists()) {
            return false;
        }
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
        } catch (Exception e) {
            // A file that fails to prepare is logged and its player released, and no field is set.
            FileLog.e(e);
            mediaPlayer.release();
            return false;
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Reaching the end of the file goes through the same stop path, so the callback
                // gets onStopped.
                stopPlayVoice();
            }
        });
        // The fields are set before start and onStarted, so the ticker and the completion listener
        // both see this playback.
        player = mediaPlayer;
        playingMsgId = message.getMsgId();
        this.callback = callback;
        mediaPlayer.start();
        callback.onStarted(playingMsgId, mediaPlayer.getDuration());
        AndroidUtilities.runOnUIThread(progressTicker, 200);
        return true;
    }

    public void stopPlayVoice() {
        if (player == null) {
            return;
        }
        player.release();
        player = null;
        VoicePlayCallback stoppedCallback = callback;
        // Cleared before onStopped so that the ticker stops; playingMsgId is still set when it is
        // passed to onStopped.
        callback = null;
        if (stoppedCallback != null) {
            stoppedCallback.onStopped(playingMsgId);
        }
        playingMsgId = null;
    }

    public void onDestroy() {
        stopPlayVoice();
    }
}
