package com.welritor.erp.chain.im;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMChatManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chatuidemo.IMHelper;
import com.welritor.android.ApplicationLoader;
import com.welritor.android.ui.Components.badge.BadgeView;
import com.welritor.android.www.XConnectionManager;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.entity.ContactEntity;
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

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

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
        SessionManager.getInstance().saveFacade("app_server", "http://127.0.0.1:" + server.start(0) + "/app/");
        MessagesStorage.getInstance().close();
        ContactEntity contact = new ContactEntity();
        contact.setHxId("m01");
        contact.setNickname("张三");
        contact.setAvatarUrl("");
        contact.setStatus("1");
        contact.setUpdated(1L);
        MessagesStorage.getInstance().updateContactForDB(Collections.singletonList(contact));
        // Robolectric makes a new application for each test, the IM client is one per process:
        // drop the listeners of earlier applications and register this one's, as its onCreate did.
        Field listeners = EMChatManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(EMClient.getInstance().chatManager())).clear();
        IMHelper.getInstance().init(app, "chain#im", new IMHelper.MessageListenerProvider() {
            @Override
            public EMConnectionListener onCreateCustomConnectionListener() {
                return null;
            }

            @Override
            public EMMessageListener onCreateCustomMessageListener() {
                return new ChatMessageListener(app);
            }
        });
        IMHelper.getInstance().login("", "user001", "pw", new EMCallBack() {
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
    public void tearDown() throws Exception {
        EMClient.getInstance().logout(false);
        server.stop();
    }

    private static void deliver(String text) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom("m01");
        message.addBody(new EMTextMessageBody(text));
        EMClient.getInstance().chatManager().deliverMessage(message);
    }

    private static IconMessageCell conversationRow(RecyclerView list, String unread) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                BadgeView badge = child instanceof IconMessageCell ? find(child, BadgeView.class) : null;
                if (badge != null && badge.getVisibility() == View.VISIBLE && unread.equals(badge.getText().toString())) {
                    return (IconMessageCell) child;
                }
            }
            Thread.sleep(10);
        }
        return null;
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

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    @Test
    public void deliveredMessageRaisesTheConversationsUnreadCount() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MyMessageListFragment fragment = new MyMessageListFragment();
        Bundle args = new Bundle();
        args.putBoolean("FROM_ACTIVITY", true);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = find(fragment.getView(), RecyclerView.class);

        deliver("在吗？我的药到了吗");
        IconMessageCell row = conversationRow(list, "1");
        assertNotNull("no conversation row with 1 unread", row);
        String shown = texts(row);
        assertTrue(shown, shown.contains("张三") && shown.contains("在吗？我的药到了吗"));

        deliver("麻烦回个话");
        assertNotNull("unread count did not rise to 2", conversationRow(list, "2"));
    }
}
