/*
 * Drives the chat screen under Robolectric, with the IM client started without a custom message
 * listener and one stored contact, m01. Each screen test gets its activity from the intent
 * ChatActivity.startChat records on a plain host activity, so the screen opens with the extras the
 * app would pass. The first test types and sends a text, runs the main looper until the list has a
 * row, then checks the message's state and, after a forced layout, the cell that draws it. The
 * second recreates the activity and counts fragments; the third binds a card cell directly,
 * without any chat screen.
 */
package com.welritor.erp.chain.im;

import static com.welritor.erp.chain.CareSession.find;
import static com.welritor.erp.chain.CareSession.layout;
import static com.welritor.erp.chain.CareSession.saveContact;
import static com.welritor.erp.chain.CareSession.startIm;
import static com.welritor.erp.chain.CareSession.texts;
import static com.welritor.erp.chain.ui.SignedInServer.idleUntil;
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
import android.widget.EditText;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.ui.message.ChatMessageList;
import com.hyphenate.chatuidemo.ui.message.IMMessageAdapter;
import com.hyphenate.chatuidemo.ui.message.MessageObject;
import com.hyphenate.chatuidemo.ui.message.cell.CardMessageCellForSend;
import com.hyphenate.chatuidemo.ui.message.cell.TextMessageCellForSend;
import com.hyphenate.chatuidemo.ui.message.components.ChatInputEnterView;
import com.hyphenate.chatuidemo.ui.message.components.SendMessageButton;
import com.welritor.android.ApplicationLoader;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.im.activity.ChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A text typed into the chat screen's input bar and sent appears as the last row of the message
 * list, on the sender's side, sent (not pending, not failed). Turning the screen keeps one chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    /**
     * Kept in a field so tearDown can take the chat screen through pause, stop and destroy; the
     * card test never sets it, and JUnit makes a new instance per test, so it stays null there.
     */
    private ActivityController<ChatActivity> controller;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationLoader.applicationContext = app;
        MessagesStorage.getInstance().close();
        // m01 is the member the tests chat with; storing it as a contact before the screen opens
        // gives the chat a known counterpart named 张三.
        saveContact("m01", "张三");
        // Comes after the context assignment and the contact, since the IM client is started
        // against this test's application.
        startIm(app, null);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Leaves the per-process IM client logged out, so the next test's setUp logs user001 in
        // afresh.
        EMClient.getInstance().logout(false);
    }

    @Test
    public void sentTextShowsInTheListAsSent() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChatActivity.startChat(host, "m01", "张三", "", true);
        Intent intent = shadowOf(host).getNextStartedActivity();
        // setup() runs create, start and resume and makes the window visible, so the decor view
        // exists for the searches below.
        controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        View root = controller.get().getWindow().getDecorView();
        // Runs work the screen posted while starting before the input bar is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        ChatInputEnterView input = find(root, ChatInputEnterView.class);
        assertNotNull(input);
        find(input, EditText.class).setText("你好，药已备好");
        // The list may fill only after work posted to the main looper runs, hence idleUntil below
        // rather than an immediate count.
        find(input, SendMessageButton.class).performClick();

        ChatMessageList list = find(root, ChatMessageList.class);
        idleUntil("nothing listed", () -> list.getAdapter().getItemCount() != 0);
        // Exactly one row: the sent text, with no earlier history for m01.
        assertEquals(1, list.getAdapter().getItemCount());
        MessageObject sent = ((IMMessageAdapter) list.listAdapter).getItem(0);
        assertTrue(sent.isOut());
        // SUCCESS with neither the sending nor the error flag means the send finished within the
        // wait.
        assertEquals(EMMessage.Status.SUCCESS, sent.messageOwner.status());
        assertFalse(sent.isSending());
        assertFalse(sent.isSendError());
        // The input bar is expected to be emptied after the send.
        assertEquals("", find(input, EditText.class).getText().toString());

        // A RecyclerView creates view holders only once laid out; layout measures the root at
        // 1080×1920, so position 0 gets a holder.
        layout(root);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        assertNotNull(holder);
        // An outgoing text must be drawn with the send-side text cell.
        assertTrue(holder.itemView instanceof TextMessageCellForSend);
        String shown = texts(holder.itemView);
        assertTrue(shown, shown.contains("你好，药已备好"));
    }

    @Test
    public void turningTheScreenKeepsOneChat() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChatActivity.startChat(host, "m01", "张三", "", true);
        controller = Robolectric.buildActivity(ChatActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // recreate destroys the activity and builds it again from its saved state; adding the chat
        // fragment again on re-creation would leave two fragments.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void sentCardShowsItsText() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The cell is built and bound on a plain host activity, so only its own text binding is
        // exercised.
        CardMessageCellForSend cell = new CardMessageCellForSend(host);
        cell.init(host, false);
        cell.bindMessage(new MessageObject(EMMessage.createTxtSendMessage("本周特价：维生素C片", "m01"), "", ""));
        String shown = texts(cell);
        assertTrue(shown, shown.contains("本周特价：维生素C片"));
    }
}
