/*
 * Signing in must leave a record on the server, and this test checks that starting the server-log
 * path makes ServerLogService write one into the server's terminal_track table. setUp starts the
 * server and signs in to the terminal and then to the ERP, so the record has a device and a user
 * to carry, and tearDown stops the server. Robolectric only records a service start, so the test
 * builds and drives the service itself from the recorded intent.
 */
package com.welritor.erp.library.service;

import static com.welritor.erp.chain.CareSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.welritor.erp.chain.CareSession;
import com.welritor.erp.library.account.DeviceIdProvider;
import com.welritor.erp.library.j.ServerLogLauncher;
import com.welritor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * After signing in to the ERP, the app sends a record of the sign-in to the terminal server's log.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerLogServiceTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = CareSession.start();
        CareSession.terminalSignIn();
        CareSession.erpSignIn();
    }

    @After
    public void tearDown() throws Exception {
        CareSession.stop(server);
    }

    @Test
    public void signInRecordReachesTheTerminalServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServerLogLauncher.start(Robolectric.buildActivity(Activity.class).setup().get());
        // Under Robolectric a started service does not run: its intent is only queued on the
        // shadow application, so it is taken from there and its target class checked first.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ServerLogService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) calls onStartCommand with no flags and start id 1, as the system
        // would for a first start.
        Robolectric.buildService(ServerLogService.class, started).create().startCommand(0, 1);

        // The upload does not finish inside startCommand, so await keeps checking the table until
        // a row appears, failing with the given message otherwise.
        await("log not received", () -> !server.query("select * from terminal_track").isEmpty());
        Map<String, Object> log = server.one("select * from terminal_track");
        assertEquals(DeviceIdProvider.getDeviceId(app), log.get("DEVICE_ID"));
        assertEquals("U-0001", log.get("USER_GUID"));
        String record = (String) log.get("PUBLIC_LOG");
        // The record must name the signed-in user and the device id, and passing it as the message
        // shows the whole record when it does not.
        assertTrue(record, record.contains("admin-张店长") && record.contains(DeviceIdProvider.getDeviceId(app)));
    }
}
