/*
 * Tests the O2O order reminder. Robot contacts are synced from the stub server into the local
 * contact store, and a received IM text from a robot with robot_msg_type O2O must leave exactly
 * one pending job for O2ORemindJobService. Running that job must play the new_order raw sound, and
 * handling the message's first action must empty the scheduler. @Config puts ShadowSpeaker in
 * place of Ringtone playback, so plays are recorded rather than sounded. setUp starts the stub
 * server and IM with a ChatMessageListener, which is what the delivered messages reach; tearDown
 * logs the IM client out before stopping the server.
 */
package com.welritor.erp.chain.service;

import static com.welritor.erp.chain.CareSession.startIm;
import static com.welritor.erp.chain.SignedInErp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.media.Ringtone;
import android.net.Uri;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chatuidemo.ui.message.MessageObject;
import com.welritor.erp.chain.CareSession;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.dao.ContactDao;
import com.welritor.erp.chain.db.entity.ContactEntity;
import com.welritor.erp.chain.im.ChatMessageListener;
import com.welritor.erp.chain.im.CloudMessageManager;
import com.welritor.erp.chain.im.MessageStateManager;
import com.welritor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A new O2O order message from the company's order robot (synced from the server) keeps the
 * reminder job scheduled; each run of the job rings the new-order sound until the order is
 * confirmed, which cancels the job.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = O2ORemindJobServiceTest.ShadowSpeaker.class)
public class O2ORemindJobServiceTest {
    private Application app;
    private StubServer server;

    /** The device speaker: the sounds played are kept in PLAYED. */
    @Implements(Ringtone.class)
    public static class ShadowSpeaker {
        /**
         * Static so the test can read it without the shadow instance. Synchronized so a play on
         * another thread and the polling test thread do not race on the list. It lives for the
         * whole JVM, so it is cleared before each check.
         */
        static final List<Uri> PLAYED = Collections.synchronizedList(new ArrayList<Uri>());
        /**
         * Robolectric injects the Ringtone being shadowed, and its Uri names the sound.
         */
        @RealObject
        private Ringtone ringtone;

        @Implementation
        protected void play() {
            // Only the Uri is recorded; nothing is played.
            PLAYED.add(ringtone.getUri());
        }
    }

    @Before
    public void setUp() throws Exception {
        server = CareSession.start();
        app = RuntimeEnvironment.getApplication();
        startIm(app, new ChatMessageListener(app));
    }

    @After
    public void tearDown() throws Exception {
        EMClient.getInstance().logout(false);
        CareSession.stop(server);
    }

    /** The robot contact of this name, once synced from the server. */
    private static ContactEntity robot(String name) {
        // unique() returns null while no robot has that nickname, which is what waitFor polls on.
        // It throws if two robots share the nickname.
        return MessagesStorage.getInstance().openReadableDb().getContactDao().queryBuilder()
                .where(ContactDao.Properties.Nickname.eq(name), ContactDao.Properties.IsRobot.eq(1)).unique();
    }

    @Test
    public void newOrderRingsUntilConfirmed() throws Exception {
        // The sync completes asynchronously, so wait for the robot row before reading its IM id.
        CloudMessageManager.getInstance().syncRobotContacts();
        waitFor(() -> robot("订单提醒") != null);
        String robot = robot("订单提醒").getHxId(); // the company's O2O order robot
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom(robot);
        message.addBody(new EMTextMessageBody("您有新的O2O订单"));
        // The O2O type marks an order message, and the first ACTION in data is the confirm action
        // used further down.
        message.setAttribute("robot_msg_type", "O2O");
        message.setAttribute("data", "{\"ORDERID\":\"SH-0001\",\"ACTION\":[{\"KEY\":\"CONFIRM_ORDER_RECEIVE\",\"NAME\":\"确认接单\","
                + "\"FUNC\":\"@@\",\"PARAMS\":\"ORDERID\"}]}");
        // Delivering the message is what must schedule the reminder, and exactly one pending job
        // is expected.
        EMClient.getInstance().chatManager().deliverMessage(message);
        final JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        waitFor(() -> jobs.getAllPendingJobs().size() == 1);
        JobInfo job = jobs.getAllPendingJobs().get(0);
        assertEquals(O2ORemindJobService.class.getName(), job.getService().getClassName());

        // The job's sound is registered with ShadowMediaPlayer under the same android.resource
        // Uri, so Robolectric's media shadow has info for that source when the ringtone uses it.
        final Uri newOrder = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.new_order);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, newOrder), new ShadowMediaPlayer.MediaInfo());
        ShadowSpeaker.PLAYED.clear();
        // The service is created by hand and onStartJob gets a null JobParameters, so this path
        // must not read its parameters.
        Robolectric.buildService(O2ORemindJobService.class).create().get().onStartJob(null);
        waitFor(() -> ShadowSpeaker.PLAYED.contains(newOrder));

        MessageObject.MessageAction confirm = new MessageObject.CustomMessageData(message).messageActions.get(0);
        // Handling the confirm action for this robot and message id is what cancels the reminder,
        // so the scheduler is checked right after, with no wait.
        MessageStateManager.handleAction(app, confirm, robot, message.getMsgId());
        assertTrue(jobs.getAllPendingJobs().isEmpty());
    }

    @Test
    public void newOrderFromAnotherOrderRobotIsRemindedToo() throws Exception {
        // Adds a second robot row, nickname 门店订单, straight into the stub server's im_robot table.
        // The reminder must therefore follow the message type and not one fixed robot.
        server.update("insert into im_robot values ('ly20jp_005', 'YK100', '门店订单', '', '1', 1700000000000)");
        CloudMessageManager.getInstance().syncRobotContacts();
        waitFor(() -> robot("门店订单") != null);
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom(robot("门店订单").getHxId());
        message.addBody(new EMTextMessageBody("您有新的O2O订单"));
        message.setAttribute("robot_msg_type", "O2O");
        // Only the order id is given, with no actions; the test ends once the job is scheduled.
        message.setAttribute("data", "{\"ORDERID\":\"SH-0001\"}");
        EMClient.getInstance().chatManager().deliverMessage(message);
        final JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        waitFor(() -> jobs.getAllPendingJobs().size() == 1);
    }
}
