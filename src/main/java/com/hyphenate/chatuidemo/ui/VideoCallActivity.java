/*
 * Reuses the voice call screen; only the call name in its status line differs.
 */
package com.hyphenate.chatuidemo.ui;

/**
 * The video call screen; like the voice call, it can't be connected here.
 */
public class VideoCallActivity extends VoiceCallActivity {

    @Override
    protected String getCallName() {
        return "视频通话";
    }
}
