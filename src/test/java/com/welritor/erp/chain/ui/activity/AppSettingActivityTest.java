/*
 * Checks, under Robolectric, that the background-connection switch on AppSettingActivity decides
 * whether NotificationService is started when the activity goes to the background. setUp points
 * the shared ApplicationLoader context at the test application and stores an app_server facade
 * with a token. It also rebuilds the process-wide ForegroundDetector, so this application's
 * listener is the one notified. The test drives the activity through pause, stop and restart with
 * an ActivityController, and reads the service starts and stops that Robolectric's shadow
 * application records.
 */
package com.welritor.erp.chain.ui.activity;

import static com.welritor.erp.chain.CareSession.find;
import static com.welritor.erp.chain.CareSession.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Switch;

import com.welritor.android.ApplicationLoader;
import com.welritor.android.ui.Components.ForegroundDetector;
import com.welritor.erp.chain.MyApplication;
import com.welritor.erp.chain.service.NotificationService;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.erp.library.ui.input.cells.TextCheckCell;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * The app setting "开启后台连接": switched on, the app keeps its background connection service
 * running while it is in the background (signed in), and stops it on return.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSettingActivityTest {
    /**
     * Robolectric's application for the current test, cast so its foreground listener can be
     * registered and its shadow read.
     */
    private MyApplication app;

    @Before
    public void setUp() throws Exception {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // Static context that the app's shared code reads; it must point at this test's
        // application, not at one left over from an earlier test.
        ApplicationLoader.applicationContext = app;
        // A stored app_server facade with a token stands for the signed-in state that the class
        // comment names as a condition for the service.
        SessionManager.getInstance().saveFacade("app_server", "http://im.appserver.example/app/");
        SessionManager.getInstance().setFacadeToken("app_server", "13800000001", "123456");
        // Robolectric makes a new application for each test, the detector is one per process:
        // start it afresh for this application, as its onCreate did.
        Field instance = ForegroundDetector.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The null target in set is allowed because the field is static; writing null clears the
        // detector so that registerForegroundListener works on an empty field.
        instance.set(null, null);
        app.registerForegroundListener();
    }

    /**
     * Returns the first TextCheckCell in the settings list; layout runs before the search because
     * a RecyclerView adds its row views only when it is laid out.
     */
    private static TextCheckCell checkRow(AppSettingActivity activity) {
        RecyclerView list = find(activity.getWindow().getDecorView(), RecyclerView.class);
        layout(list);
        return find(list, TextCheckCell.class);
    }

    /**
     * Whether the connection service was started since the last call.
     */
    private boolean serviceStarted() {
        boolean started = false;
        // getNextStartedService pops one recorded intent per call and returns null once the queue
        // is empty, so the loop consumes every start; |= keeps the result true once any intent
        // names NotificationService.
        for (Intent intent; (intent = shadowOf((Application) app).getNextStartedService()) != null; ) {
            started |= NotificationService.class.getName().equals(intent.getComponent().getClassName());
        }
        return started;
    }

    @Test
    public void switchedOnTheConnectionServiceRunsInTheBackgroundOnly() {
        // setup() runs create, start and resume; the switch starts off, so going to the background
        // must start nothing.
        ActivityController<AppSettingActivity> controller = Robolectric.buildActivity(AppSettingActivity.class).setup();
        assertFalse(find(checkRow(controller.get()), Switch.class).isChecked());
        controller.pause().stop();
        assertFalse("runs though switched off", serviceStarted());

        controller.restart().resume();
        // Tapping the row, not the Switch itself, toggles it; the row is found again before the
        // check.
        checkRow(controller.get()).performClick();
        assertTrue(find(checkRow(controller.get()), Switch.class).isChecked());

        controller.pause().stop();
        assertTrue("not started in the background", serviceStarted());
        // Drains the stops recorded so far, so the next stopped service read after restart is the
        // one caused by coming back.
        while (shadowOf((Application) app).getNextStoppedService() != null) {
            continue;
        }
        // restart() runs only onRestart and onStart, without resume; the service is expected to be
        // stopped already at that point.
        controller.restart();
        Intent stopped = shadowOf((Application) app).getNextStoppedService();
        assertEquals(NotificationService.class.getName(), stopped.getComponent().getClassName());
    }
}
