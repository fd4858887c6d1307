/*
 * Checks that each button on the ERP robot's card messages in the chat screen starts the right
 * activity with the right extras, using a signed-in stub server. setUp registers the robot as a
 * contact and starts IM with the app's own ChatMessageListener. The test stores a to-do row on the
 * server, delivers two robot messages, and then opens ChatActivity the way the app does. press()
 * lays out the chat window, finds the visible button with the given label, and clicks it. It waits
 * on the main looper until an activity start is recorded and takes that intent off the queue, so
 * each press sees only the intent its own click produced. tearDown destroys the chat activity,
 * logs out of IM and stops the server.
 */
package com.welritor.erp.chain.action;

import static com.welritor.erp.chain.CareSession.layout;
import static com.welritor.erp.chain.CareSession.saveContact;
import static com.welritor.erp.chain.CareSession.startIm;
import static com.welritor.erp.chain.ui.SignedInServer.find;
import static com.welritor.erp.chain.ui.SignedInServer.findAll;
import static com.welritor.erp.chain.ui.SignedInServer.idleUntil;
import static com.welritor.erp.chain.ui.SignedInServer.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chatuidemo.ui.message.ChatMessageList;
import com.hyphenate.chatuidemo.ui.message.components.CardMessageButton;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.im.ChatMessageListener;
import com.welritor.erp.chain.im.activity.ChatActivity;
import com.welritor.erp.chain.ui.SignedInServer;
import com.welritor.erp.chain.ui.activity.ToDoWebActivity;
import com.welritor.erp.chain.ui.activity.WebActivity;
import com.welritor.erp.library.bi.ReportFilterActivity;
import com.welritor.erp.library.bi.model.ReportItem;
import com.welritor.erp.library.ui.phone.BillFormDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The buttons of the ERP robot's card messages in the chat screen: each action the message carries
 * (a to-do, a web page, a report, a bill) opens its screen with what the message named.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionDispatcherTest {
    /**
     * The sender of every delivered message and the partner passed to startChat; the two must
     * match, or the messages land in a conversation the screen does not show.
     */
    private static final String ROBOT = "yk100_robot_erp";
    private SignedInServer app;
    /**
     * Stays null until the test builds the chat screen, which is why tearDown checks it before
     * destroying.
     */
    private ActivityController<ChatActivity> chat;

    @Before
    public void setUp() throws Exception {
        final Application context = RuntimeEnvironment.getApplication();
        app = new SignedInServer();
        saveContact(ROBOT, "ERP助手");
        // The app's listener is registered so that messages delivered below go through the same
        // path as real incoming ones.
        startIm(context, new ChatMessageListener(context));
    }

    @After
    public void tearDown() throws Exception {
        // A test that fails before the chat screen is built leaves this null, and the log-out and
        // server stop must still run.
        if (chat != null) {
            chat.pause().stop().destroy();
        }
        EMClient.getInstance().logout(false);
        app.stop();
    }

    /** A card message of the robot: its text and data (JSON, with the ACTION buttons). */
    private static void deliver(String text, String data) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom(ROBOT);
        message.addBody(new EMTextMessageBody(text));
        // The "ERP" robot type plus the "data" JSON make the chat render a card; each ACTION entry
        // gives a button label in NAME, the handler in FUNC and the data fields it reads in
        // PARAMS.
        message.setAttribute("robot_msg_type", "ERP");
        message.setAttribute("data", data);
        EMClient.getInstance().chatManager().deliverMessage(message);
    }

    /** Taps the card button showing the text and returns the screen it started. */
    private Intent press(String button) throws Exception {
        View screen = root(chat.get());
        // The message list binds its rows, and so creates the card buttons, only after a layout
        // pass.
        layout(screen);
        CardMessageButton pressed = null;
        // Every visible match is visited and the last one wins, so a label repeated on two cards
        // resolves to the later card.
        for (CardMessageButton shown : findAll(find(screen, ChatMessageList.class), CardMessageButton.class)) {
            if (shown.getVisibility() == View.VISIBLE && button.equals(shown.getText().toString())) {
                pressed = shown;
            }
        }
        assertNotNull("no button " + button, pressed);
        pressed.performClick();
        final Activity activity = chat.get();
        // peek does not consume the start, so the getNextStartedActivity below removes exactly the
        // one this click caused.
        idleUntil(button + " opened nothing", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachButtonOfARobotMessageOpensItsScreen() throws Exception {
        long now = System.currentTimeMillis();
        // The stored content URL carries T=old, and the test later expects that value replaced by
        // the current token. The event window runs from one hour before now to one hour after
        // (3600000 ms each way).
        app.server.update("insert into todo_event (guid, user_guid, event_type, content, event_date, event_end_date, event_action,"
                + " event, event_extend, userself, state, created, updated) values ('T-0101', 'U-0001', '', ?, ?, ?, '企业事项',"
                + " '核对近效期商品', '', 0, 0, ?, ?)", "http://im.appserver.example/app/Todo?GUID=T-0101&T=old", now - 3600000,
                now + 3600000, now, now);
        // First card: OPEN_DETAIL reads the GUID field to open the to-do, and the WEB template has
        // its [ID] and [TOKEN] placeholders filled from the data's ID (N-07) and from the session
        // token.
        deliver("今日待办：核对近效期商品", "{\"GUID\":\"T-0101\",\"ID\":\"N-07\",\"ACTION\":["
                + "{\"KEY\":\"TODOLIST\",\"NAME\":\"查看待办\",\"FUNC\":\"OPEN_DETAIL\",\"PARAMS\":\"GUID\"},"
                + "{\"KEY\":\"WEB\",\"NAME\":\"查看通知\",\"FUNC\":\"http://im.appserver.example/app/Notice?ID=[ID]&T=[TOKEN]\",\"PARAMS\":\"ID\"}]}");
        // Second card: ERP_REPORT reads the report name and code, and ERP_BILL reads the template
        // name, template GUID and bill GUID, in the order PARAMS lists them.
        deliver("采购订单 CG0001 待审核", "{\"REPORT_NAME\":\"门店库存查询\",\"REPORT_CODE\":\"KC001\",\"BILLTEMPLATE_NAME\":\"采购订单\","
                + "\"BILLTEMPLATE_GUID\":\"BT-CGDD\",\"BILL_GUID\":\"B-0001\",\"ACTION\":["
                + "{\"KEY\":\"ERP\",\"NAME\":\"查看库存\",\"FUNC\":\"ERP_REPORT\",\"PARAMS\":\"REPORT_NAME,REPORT_CODE\"},"
                + "{\"KEY\":\"ERP\",\"NAME\":\"审核单据\",\"FUNC\":\"ERP_BILL\",\"PARAMS\":\"BILLTEMPLATE_NAME,BILLTEMPLATE_GUID,BILL_GUID\"}]}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Starting through startChat from a bare host records the intent with the extras the app
        // builds, and the chat screen is then built from that recorded intent.
        ChatActivity.startChat(host, ROBOT, "ERP助手", "", true);
        chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // Runs the posted work so the conversation's messages are loaded and listed before buttons
        // are searched.
        shadowOf(Looper.getMainLooper()).idle();
        // The token every URL assertion below expects in place of T and [TOKEN].
        String token = AppFacadeToken.getInstance().getToken();

        // the to-do is not on the phone yet: it is synced from the app server, then opened
        Intent todo = press("查看待办");
        assertEquals(ToDoWebActivity.class.getName(), todo.getComponent().getClassName());
        assertEquals("T-0101", todo.getStringExtra("KEY_TODO_GUID"));
        // Only the T parameter changes: T=old in the stored URL becomes T=<current token>, while
        // GUID stays.
        assertEquals("http://im.appserver.example/app/Todo?GUID=T-0101&T=" + token, todo.getStringExtra("target_url"));

        Intent web = press("查看通知");
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The template with [ID] replaced by N-07 and [TOKEN] replaced by the token, e.g.
        // …Notice?ID=N-07&T=<token>.
        assertEquals("http://im.appserver.example/app/Notice?ID=N-07&T=" + token, web.getStringExtra("target_url"));
        assertEquals("查看通知", web.getStringExtra("title"));

        Intent report = press("查看库存");
        assertEquals(ReportFilterActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("facade_app", report.getStringExtra("TARGET_COOKIE_KEY"));
        assertEquals("门店库存查询", report.getStringExtra("report_title"));
        // The report key is REPORT_CODE with "|table" appended: KC001 becomes "KC001|table".
        assertEquals("KC001|table", report.<ReportItem>getParcelableExtra("report").key);

        Intent bill = press("审核单据");
        assertEquals(BillFormDetailActivity.class.getName(), bill.getComponent().getClassName());
        assertEquals("采购订单", bill.getStringExtra("TITLE"));
        assertEquals("BT-CGDD", bill.getStringExtra("BILLTEMPLATEGUID"));
        assertEquals("B-0001", bill.getStringExtra("GUID"));
        // With each press consuming its own start, an empty queue here shows the bill button
        // started exactly one screen.
        assertNull(shadowOf(chat.get()).getNextStartedActivity());
    }
}
