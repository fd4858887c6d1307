package com.hyphenate.chatuidemo.ui;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the chat module's screens.
 */
public class BaseActivity extends FragmentActivity {
}
