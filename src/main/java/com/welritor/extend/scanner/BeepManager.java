/*
 * Gives feedback once a code is read: a short beep when the ringer mode is normal, plus vibration
 * when the device has a vibrator. updatePrefs reads the ringer mode and creates the tone generator
 * the first time a beep is allowed; playBeepSoundAndVibrate uses that state. Both methods are
 * synchronized on the instance.
 */
package com.welritor.extend.scanner;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

import com.welritor.android.log.FileLog;

/**
 * Beeps and vibrates once a code is read; the beep only while the ringer is on (updatePrefs checks
 * it again, e.g. on resume).
 */
public class BeepManager {

    private final Activity activity;
    private ToneGenerator toneGenerator;
    private boolean playBeep;

    public BeepManager(Activity activity) {
        this.activity = activity;
        // The activity's volume keys then control the music stream, which is the stream the tone
        // plays on.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        updatePrefs();
    }

    public synchronized void updatePrefs() {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // When the audio service is unavailable, the beep stays enabled.
        playBeep = audioManager == null || audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
        // The generator is created once and kept even if the ringer is later silenced; playBeep
        // alone then stops the beep.
        if (playBeep && toneGenerator == null) {
            try {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
            } catch (RuntimeException e) {
                FileLog.e("BeepManager", e);
            }
        }
    }

    public synchronized void playBeepSoundAndVibrate() {
        if (playBeep && toneGenerator != null) {
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            // Vibration ignores the ringer mode and the playBeep flag.
            vibrator.vibrate(200L);
        }
    }
}
