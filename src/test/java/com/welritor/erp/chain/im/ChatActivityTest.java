package com.welritor.erp.chain.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.ui.message.ChatMessageList;
import com.hyphenate.chatuidemo.ui.message.IMMessageAdapter;
import com.hyphenate.chatuidemo.ui.message.MessageObject;
import com.hyphenate.chatuidemo.ui.message.cell.TextMessageCellForSend;
import com.hyphenate.chatuidemo.ui.message.components.ChatInputEnterView;
import com.hyphenate.chatuidemo.ui.message.components.SendMessageButton;
import com.welritor.android.ApplicationLoader;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.entity.ContactEntity;
import com.welritor.erp.chain.im.activity.ChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/**
 * A text typed into the chat screen's input bar and sent appears as the last row of the message
 * list, on the sender's side, sent (not pending, not failed).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    private ActivityController<ChatActivity> controller;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationLoader.applicationContext = app;
        MessagesStorage.getInstance().close();
        ContactEntity contact = new ContactEntity();
        contact.setHxId("m01");
        contact.setNickname("张三");
        contact.setAvatarUrl("");
        contact.setStatus("1");
        contact.setUpdated(1L);
        MessagesStorage.getInstance().updateContactForDB(Collections.singletonList(contact));
        EMClient.getInstance().init(app, "chain#im");
        EMClient.getInstance().login("user001", "pw", new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String error) {
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        EMClient.getInstance().logout(false);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    @Test
    public void sentTextShowsInTheListAsSent() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChatActivity.startChat(host, "m01", "张三", "", true);
        Intent intent = shadowOf(host).getNextStartedActivity();
        controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        View root = controller.get().getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();

        ChatInputEnterView input = find(root, ChatInputEnterView.class);
        assertNotNull(input);
        find(input, EditText.class).setText("你好，药已备好");
        find(input, SendMessageButton.class).performClick();

        ChatMessageList list = find(root, ChatMessageList.class);
        long deadline = System.currentTimeMillis() + 10000;
        while (list.getAdapter().getItemCount() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getItemCount());
        MessageObject sent = ((IMMessageAdapter) list.listAdapter).getItem(0);
        assertTrue(sent.isOut());
        assertEquals(EMMessage.Status.SUCCESS, sent.messageOwner.status());
        assertFalse(sent.isSending());
        assertFalse(sent.isSendError());
        assertEquals("", find(input, EditText.class).getText().toString());

        layout(root);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        assertNotNull(holder);
        assertTrue(holder.itemView instanceof TextMessageCellForSend);
        StringBuilder texts = new StringBuilder();
        collectTexts(holder.itemView, texts);
        assertTrue(texts.toString(), texts.toString().contains("你好，药已备好"));
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
