/*
 * Shows the message list by placing a MyMessageListFragment into a frame whose id is
 * message_content. When back is pressed and EasyUtils reports this as the only activity,
 * IntroActivity is started before the normal back handling finishes this screen.
 */
package com.welritor.erp.chain.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.FrameLayout;

import com.hyphenate.util.EasyUtils;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.ui.fragment.MyMessageListFragment;
import com.welritor.erp.library.ui.LibDarkActionBarActivity;

public class MessageActivity extends LibDarkActionBarActivity {
    @Override
    public void onBackPressed() {
        if (EasyUtils.isSingleActivity(this)) {
            Intent intent = new Intent(this, IntroActivity.class);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        // The container needs this id because the fragment transaction below finds its target view
        // by it.
        layout.setId(R.id.message_content);
        setContentView(layout);
        FragmentManager manager = getSupportFragmentManager();
        MyMessageListFragment myMessageListFragment = new MyMessageListFragment();
        manager.beginTransaction().replace(R.id.message_content,myMessageListFragment).commit();
    }
}
