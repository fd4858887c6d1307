/*
 * Robolectric tests of push handling against a stub server that CareSession starts for each test.
 * Registering with PushService queues UploadPushTokenService, and running that service by hand
 * writes a push_device row. A delivered notification's tap intent is run through
 * PushProcessService. With no activity up, that service starts HomeAppActivity; once an activity
 * is resumed it posts to NotificationCenter2 observers instead. A device-auth text message
 * received in the background posts a notification whose intent resolves to LoginActivity. The
 * framework never runs services here, so each test takes the started intent off the shadow
 * application and drives the service itself.
 */
package com.welritor.erp.chain.push;

import static com.welritor.erp.chain.CareSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.tencent.android.tpush.XGPushManager;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.ui.Components.ForegroundDetector;
import com.welritor.erp.chain.CareSession;
import com.welritor.erp.chain.LoginActivity;
import com.welritor.erp.chain.MyApplication;
import com.welritor.erp.chain.auth.NotificationCenter2;
import com.welritor.erp.chain.ui.activity.HomeAppActivity;
import com.welritor.erp.library.push.UploadPushTokenService;
import com.welritor.push.PushService;
import com.welritor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Push: the token the push service gives this install reaches the app server, and tapping a
 * shipping push opens the ERP workbench for it (or tells the open one).
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private StubServer server;
    private MyApplication app;

    @Before
    public void setUp() throws Exception {
        server = CareSession.start();
        app = (MyApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        CareSession.stop(server);
    }

    /**
     * Drains the shadow application's queue of started services until an intent names the given
     * class. Intents for other services are thrown away on the way, so a later call cannot see
     * them. Fails the test if the queue empties first.
     */
    private Intent nextService(Class<?> type) {
        for (Intent intent; (intent = shadowOf((Application) app).getNextStartedService()) != null; ) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    @Test
    public void registeredTokenIsUploadedForThisDevice() throws Exception {
        PushService.register(app, "13800000001");
        // Registration posts to the main looper, so idling it lets the upload service be started
        // before nextService reads the queue.
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildIntentService(UploadPushTokenService.class, nextService(UploadPushTokenService.class)).create().handleIntent();

        // The upload may complete off the main thread, so poll the stub server's table rather than
        // asserting at once.
        await("token not uploaded", () -> !server.query("select * from push_device").isEmpty());
        Map<String, Object> device = server.one("select * from push_device");
        assertEquals(PushService.getPushToken(app), device.get("TOKEN"));
        assertTrue(PushService.getPushToken(app).length() > 0);
        assertEquals("U-0001", device.get("USER_GUID"));
        assertEquals(app.getPackageName(), device.get("APP_ID"));
    }

    /**
     * Shows a shipping push and taps it: runs the service its tap starts.
     */
    private void tapShippingPush() throws Exception {
        // The notification id 7 passed here is the one read back on the next line, and the JSON
        // payload carries the ACTION and VALUE fields of the push.
        XGPushManager.deliverNotifaction(app, 7, "配送订单", "您有新的配送订单", "{\"ACTION\":\"ERP_SHIPPING\",\"VALUE\":\"SO-0001\"}");
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        // The pending intent is never fired. Its saved intent is checked to target
        // PushProcessService, then handed to a hand-built IntentService whose handleIntent runs on
        // this thread.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(PushProcessService.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildIntentService(PushProcessService.class, tap).create().handleIntent();
    }

    /**
     * Robolectric makes a new application for each test, the detector is one per process: start it
     * afresh for this application, as its onCreate did.
     */
    private void freshForegroundDetector() throws Exception {
        // Clearing the static instance by reflection before registerForegroundListener binds the
        // detector to this test's application rather than to one kept from an earlier test.
        Field instance = ForegroundDetector.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app.registerForegroundListener();
    }

    @Test
    public void tappedShippingPushOpensTheWorkbenchOrTellsTheOpenApp() throws Exception {
        // First tap with no activity set up, so the app is not in the foreground and the workbench
        // screen must be started.
        freshForegroundDetector();

        tapShippingPush();
        Intent opened = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(HomeAppActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("open_shipping_from_push", false));

        // Setting up any Activity to resumed lets the freshly registered detector see the app in
        // the foreground, which sends the second tap down the notify path.
        Robolectric.buildActivity(android.app.Activity.class).setup();
        final boolean[] told = {false};
        // A one-element array records the call, because the lambda can only capture effectively
        // final locals.
        NotificationCenter.NotificationCenterDelegate workbench = (id, args) -> told[0] = true;
        NotificationCenter2.getInstance().addObserver(workbench, NotificationCenter2.shippingOrderNotified);
        tapShippingPush();
        // Observers are told through the main looper, so idle it before checking the flag.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the open app was not told", told[0]);
        // The notify path starts no activity, so the started-activity queue must be empty (null).
        assertEquals(null, shadowOf((Application) app).getNextStartedActivity());
        // NotificationCenter2 is a process-wide instance, so the observer is removed to keep it
        // from reaching later tests.
        NotificationCenter2.getInstance().removeObserver(workbench, NotificationCenter2.shippingOrderNotified);
    }

    @Test
    public void deviceAuthorizedInTheBackgroundNotifiesAndItsTapOpensTheTerminalLogin() throws Exception {
        freshForegroundDetector();
        // Unlike deliverNotifaction, a text message brings no notification of its own. In the
        // background the app builds one, read back under the package name as tag and id 100.
        XGPushManager.deliverTextMessage(app, "设备授权", "本机已通过授权", "{\"ACTION\":\"DEVICE_AUTH_ALLOW\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(app.getPackageName(), 100);
        // Resolving through the package manager checks which registered activity the tap would
        // open, without launching it.
        ResolveInfo opened = app.getPackageManager().resolveActivity(shadowOf(shown.contentIntent).getSavedIntent(), 0);
        assertEquals(LoginActivity.class.getName(), opened.activityInfo.name);
    }
}
