/*
 * Builds a plain list of conversation ids in code and finds the message to forward while
 * collecting them. On a tap it sends a new message with the same content to that conversation.
 * forwardMessage is looked up once in onCreate and read by forwardTo on every tap.
 */
package com.hyphenate.chatuidemo.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the conversations; the one tapped gets a copy of the message "forward_msg_id" (text and
 * image messages can be forwarded).
 */
public class ForwardMessageActivity extends BaseActivity {

    /**
     * Stays null when no conversation holds the id, and every tap then only shows the
     * can't-forward toast.
     */
    private EMMessage forwardMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("转发到");
        String msgId = getIntent().getStringExtra("forward_msg_id");
        final List<String> conversationIds = new ArrayList<>();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            conversationIds.add(conversation.conversationId());
            // Stops looking once a conversation has returned the message, but every conversation
            // id is still added to the list.
            if (forwardMessage == null) {
                forwardMessage = conversation.getMessage(msgId, false);
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, conversationIds));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes conversationIds, which the adapter shows in the same order.
                forwardTo(conversationIds.get(position));
            }
        });
        setContentView(listView);
    }

    private void forwardTo(String to) {
        EMMessage copy = null;
        if (forwardMessage != null && forwardMessage.getType() == EMMessage.Type.TXT) {
            copy = EMMessage.createTxtSendMessage(((EMTextMessageBody) forwardMessage.getBody()).getMessage(), to);
        } else if (forwardMessage != null && forwardMessage.getType() == EMMessage.Type.IMAGE) {
            // The image copy is built from the original's local file path.
            copy = EMMessage.createImageSendMessage(((EMImageMessageBody) forwardMessage.getBody()).getLocalUrl(), false, to);
        }
        if (copy == null) {
            // Other message types end up here, and the screen stays open for another tap.
            Toast.makeText(this, "此消息不能转发", Toast.LENGTH_SHORT).show();
            return;
        }
        EMClient.getInstance().chatManager().sendMessage(copy);
        Toast.makeText(this, "已转发", Toast.LENGTH_SHORT).show();
        // The screen closes only after a send.
        finish();
    }
}
