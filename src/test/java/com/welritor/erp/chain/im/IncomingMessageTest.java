/*
 * Hosts MyMessageListFragment in a plain FragmentActivity and feeds it text messages from m01
 * through the IM chat manager, where ChatMessageListener, registered by startIm, receives them.
 * setUp sets up the HTTP connection manager, starts a stub server on a free port and saves its URL
 * as the "app_server" facade. It also closes the storage singleton and saves the contact.
 * conversationRow lays the list out and looks for a conversation cell whose visible badge shows a
 * given count. The test waits for a count of 1 after the first message and 2 after the second.
 */
package com.welritor.erp.chain.im;

import static com.welritor.erp.chain.CareSession.find;
import static com.welritor.erp.chain.CareSession.layout;
import static com.welritor.erp.chain.CareSession.saveContact;
import static com.welritor.erp.chain.CareSession.startIm;
import static com.welritor.erp.chain.CareSession.texts;
import static com.welritor.erp.chain.ui.SignedInServer.idleUntil;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.welritor.android.ApplicationLoader;
import com.welritor.android.ui.Components.badge.BadgeView;
import com.welritor.android.www.XConnectionManager;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.ui.cells.IconMessageCell;
import com.welritor.erp.chain.ui.fragment.MyMessageListFragment;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A message from a member, delivered by the IM service to the app's message listener, shows on the
 * message list as that member's conversation with one unread message; a second one makes it two.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingMessageTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        ApplicationLoader.applicationContext = app;
        XConnectionManager.getInstance().initDefault(app);
        server = new StubServer();
        // Port 0 lets the system pick a free port; start returns the bound port, which goes into
        // the facade URL.
        SessionManager.getInstance().saveFacade("app_server", "http://127.0.0.1:" + server.start(0) + "/app/");
        MessagesStorage.getInstance().close();
        saveContact("m01", "张三");
        startIm(app, new ChatMessageListener(app));
    }

    @After
    public void tearDown() throws Exception {
        EMClient.getInstance().logout(false);
        server.stop();
    }

    /**
     * Unlike the robot card, this message carries no attributes, so it is a plain text message
     * from m01.
     */
    private static void deliver(String text) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom("m01");
        message.addBody(new EMTextMessageBody(text));
        EMClient.getInstance().chatManager().deliverMessage(message);
    }

    /** The conversation row showing this unread count, or null. */
    private static IconMessageCell conversationRow(RecyclerView list, String unread) {
        // Children exist only for rows bound during layout, so the list is laid out before each
        // scan.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Children that are not IconMessageCell get a null badge and are skipped.
            BadgeView badge = child instanceof IconMessageCell ? find(child, BadgeView.class) : null;
            if (badge != null && badge.getVisibility() == View.VISIBLE && unread.equals(badge.getText().toString())) {
                return (IconMessageCell) child;
            }
        }
        // null tells idleUntil to keep idling and polling.
        return null;
    }

    @Test
    public void deliveredMessageRaisesTheConversationsUnreadCount() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MyMessageListFragment fragment = new MyMessageListFragment();
        Bundle args = new Bundle();
        args.putBoolean("FROM_ACTIVITY", true);
        fragment.setArguments(args);
        // commitNow attaches the fragment synchronously, so its view exists for the find on the
        // next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = find(fragment.getView(), RecyclerView.class);

        deliver("在吗？我的药到了吗");
        idleUntil("no conversation row with 1 unread", () -> conversationRow(list, "1") != null);
        // The row is looked up again rather than kept, and it must show both the contact's saved
        // name and the message text.
        String shown = texts(conversationRow(list, "1"));
        assertTrue(shown, shown.contains("张三") && shown.contains("在吗？我的药到了吗"));

        deliver("麻烦回个话");
        // A count of 2 on a visible badge shows the second message raised the count to two rather
        // than leaving a row showing 1.
        idleUntil("unread count did not rise to 2", () -> conversationRow(list, "2") != null);
    }
}
