/*
 * Hosts a single chat screen. onCreate sets the window to resize for the soft keyboard, inflates
 * the layout and reads the peer id from the "userId" extra. A static reference to the live
 * instance is set in onCreate and cleared in onDestroy. Back presses go to chatFragment first, and
 * a new intent for a different user replaces this screen rather than reusing it.
 */
package com.hyphenate.chatuidemo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.hyphenate.chatuidemo.runtimepermissions.PermissionsManager;
import com.hyphenate.chatuidemo.ui.message.CustomChatFragment;
import com.hyphenate.chatuidemo.R;

/**
 * 聊天页面
 *
 */
public class IMChatActivity extends BaseActivity {

    public static IMChatActivity activityInstance = null;
    protected CustomChatFragment chatFragment;

    protected String toChatUserId;

    public String getToChatUsername() {
        return toChatUserId;
    }

    @Override
    public void onBackPressed() {
        // The screen finishes when no fragment is attached or when the fragment's onBackPressed
        // returns true.
        if (chatFragment == null || chatFragment.onBackPressed()) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_chat);
        activityInstance = this;
        toChatUserId = getIntent().getStringExtra("userId");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityInstance = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // 保证只有一个聊天页面
        String username = intent.getStringExtra("userId");
        // For the same user, the intent goes to the default handling and this screen stays. For
        // any other user, this screen finishes and a fresh one starts with the new intent.
        if (toChatUserId.equals(username)) {
            super.onNewIntent(intent);
        } else {
            finish();
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults
    ) {
        // Both arrays are handed to the shared PermissionsManager, and requestCode is not passed
        // on.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }
}
