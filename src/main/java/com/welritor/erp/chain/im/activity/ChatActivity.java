/*
 * Chat screen that hosts a ChatFragment inside the IM library's chat activity and offers static
 * helpers to open it. Callers use startChatFromTarget or startChat, which pack the conversation
 * id, contact name, avatar and avatar flag into the intent; onCreate reads the target id and
 * forwards the same extras to the fragment. Leaving posts a ChatCloseEvent for that target and
 * opens IntroActivity when EasyUtils reports this as the only activity.
 */
package com.welritor.erp.chain.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.hyphenate.chatuidemo.event.ChatCloseEvent;
import com.hyphenate.chatuidemo.ui.IMChatActivity;
import com.hyphenate.util.EasyUtils;
import com.welritor.android.rx.xrxbus.RxBus;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.im.ContactConversation;
import com.welritor.erp.chain.im.fragment.ChatFragment;
import com.welritor.erp.chain.ui.activity.IntroActivity;

public class ChatActivity extends IMChatActivity {
    /**
     * Set to the most recently created instance in onCreate and not cleared in this class.
     */
    public static ChatActivity instance;

    public static void startChatFromTarget(Context context, ContactConversation data) {
        String conversationIdentify = data.conversation.conversationId();
        String contactName = data.contact.getNickname();
        String contactAvatar = data.contact.getAvatarUrl();
        // Robot contacts are opened without avatars.
        boolean needAvatar = !data.contact.isRobot();

        startChat(context, conversationIdentify, contactName, contactAvatar, needAvatar);
    }

    public static void startChat(Context context, String conversationIdentify, String toUserName, String toUserAvatar, boolean needAvatar) {
        Intent intent = new Intent(context, ChatActivity.class);
        // CLEAR_TOP brings back a ChatActivity already in the task and closes the activities above
        // it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("key_chat_id", conversationIdentify);
        intent.putExtra("toUserName", toUserName);
        intent.putExtra("toUserAvatar", toUserAvatar);
        intent.putExtra("NEED_AVATAR", needAvatar);
        intent.putExtra("userAvatar", "");
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // A true result from the fragment lets the activity close, a false one keeps it open, and
        // a null fragment closes at once.
        if (chatFragment == null || chatFragment.onBackPressed()) {

            RxBus.getDefault().post(new ChatCloseEvent(toChatUserId));

            if (EasyUtils.isSingleActivity(this)) {
                Intent intent = new Intent(this, IntroActivity.class);
                startActivity(intent);
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_chat);
        instance = this;
        // toUserId wins when present; otherwise the conversation id put in by startChat becomes
        // the chat target.
        toChatUserId = getIntent().getExtras().getString("toUserId", getIntent().getExtras().getString("key_chat_id"));
        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up here; adding a new one would stack a second copy.
        if (savedInstanceState != null) {
            chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.container);
            return;
        }
        chatFragment = new ChatFragment();
        chatFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
    }

}
