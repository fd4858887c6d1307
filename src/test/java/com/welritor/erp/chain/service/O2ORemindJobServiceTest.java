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
import com.welritor.android.ApplicationLoader;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.im.ChatMessageListener;
import com.welritor.erp.chain.im.MessageStateManager;
import com.welritor.erp.library.http.SessionManager;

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
 * A new O2O order message keeps the reminder job scheduled; each run of the job rings the new-order
 * sound until the order is confirmed, which cancels the job.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = O2ORemindJobServiceTest.ShadowSpeaker.class)
public class O2ORemindJobServiceTest {
    private Application app;

    /** The device speaker: the sounds played are kept in PLAYED. */
    @Implements(Ringtone.class)
    public static class ShadowSpeaker {
        static final List<Uri> PLAYED = Collections.synchronizedList(new ArrayList<Uri>());
        @RealObject
        private Ringtone ringtone;

        @Implementation
        protected void play() {
            PLAYED.add(ringtone.getUri());
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ApplicationLoader.applicationContext = app;
        MessagesStorage.getInstance().close();
        SessionManager.getInstance().saveFacade("app_server", "http://127.0.0.1:9/app/");
        SessionManager.getInstance().setFacadeToken("app_server", "13800000001", "123456");
        startIm(app, new ChatMessageListener(app));
    }

    @After
    public void tearDown() {
        EMClient.getInstance().logout(false);
    }

    @Test
    public void newOrderRingsUntilConfirmed() throws Exception {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom("ly20jp_002"); // the O2O order robot
        message.addBody(new EMTextMessageBody("您有新的O2O订单"));
        message.setAttribute("robot_msg_type", "O2O");
        message.setAttribute("data", "{\"ORDERID\":\"SH-0001\",\"ACTION\":[{\"KEY\":\"CONFIRM_ORDER_RECEIVE\",\"NAME\":\"确认接单\","
                + "\"FUNC\":\"@@\",\"PARAMS\":\"ORDERID\"}]}");
        EMClient.getInstance().chatManager().deliverMessage(message);
        final JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        waitFor(() -> jobs.getAllPendingJobs().size() == 1);
        JobInfo job = jobs.getAllPendingJobs().get(0);
        assertEquals(O2ORemindJobService.class.getName(), job.getService().getClassName());

        final Uri newOrder = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.new_order);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, newOrder), new ShadowMediaPlayer.MediaInfo());
        ShadowSpeaker.PLAYED.clear();
        Robolectric.buildService(O2ORemindJobService.class).create().get().onStartJob(null);
        waitFor(() -> ShadowSpeaker.PLAYED.contains(newOrder));

        MessageObject.MessageAction confirm = new MessageObject.CustomMessageData(message).messageActions.get(0);
        MessageStateManager.handleAction(app, confirm, "ly20jp_002", message.getMsgId());
        assertTrue(jobs.getAllPendingJobs().isEmpty());
    }
}
