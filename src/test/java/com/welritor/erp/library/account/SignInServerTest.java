/*
 * Robolectric tests that run the app's sign-in clients against a StubServer started in-process.
 * setUp binds facade_app to base + "/erp" with an account set. Each test runs a client whose
 * callback or Handler fills a two-slot box, waits for it with await, then checks the tokens in
 * SessionManager, the server's session table, and server.calls, the server's ordered log of the
 * methods it received.
 */
package com.welritor.erp.library.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;

import com.welritor.android.ApplicationLoader;
import com.welritor.android.www.XConnectionManager;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.erp.library.utils.PackageNameHelper;
import com.welritor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;

/**
 * The app's sign-in clients (LoginHelper's ERP login, FacadeLoader with the terminal's
 * TokenAuthHandler) against the server replacement started in-process.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInServerTest {
    private StubServer server;
    private String base;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ApplicationLoader.applicationContext = app;
        XConnectionManager.getInstance().initDefault(app);
        server = new StubServer();
        // base has no trailing slash; each facade appends its own path, such as "/erp" or
        // "/Terminals/".
        base = "http://127.0.0.1:" + server.start(0);
        SessionManager.getInstance().saveFacade("facade_app", base + "/erp");
        SessionManager.getInstance().updateFacadeDb("facade_app", "01", "益康连锁账套");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** Runs the main looper until the callback has filled the box. */
    private static Object[] await(Object[] box) throws InterruptedException {
        // Only box[0] is awaited; box[1] holds an optional message or payload. The same array is
        // returned, so callers can write erpLogin(...)[0].
        long deadline = System.currentTimeMillis() + 10000;
        while (box[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNotNull("no callback", box[0]);
        return box;
    }

    /**
     * Maps the three login outcomes to "success", "error" or "failure" in box[0], with the message
     * in box[1]. On success box[1] stays null.
     */
    private Object[] erpLogin(String user, String password) throws InterruptedException {
        final Object[] box = new Object[2];
        LoginHelper.login(app, "facade_app", user, password, new LoginCallback() {
            @Override
            public void onSuccess(String facade) {
                box[0] = "success";
            }

            @Override
            public void onError(String facade, String message) {
                box[0] = "error";
                box[1] = message;
            }

            @Override
            public void onFailure(String facade, String message) {
                box[0] = "failure";
                box[1] = message;
            }
        });
        return await(box);
    }

    @Test
    public void erpLoginWithTheRightPasswordStoresTheIssuedToken() throws Exception {
        assertEquals("success", erpLogin("admin", "123456")[0]);

        String token = SessionManager.getInstance().getToken("facade_app");
        // server.one returns null when no row matches. This ties the locally stored token to an
        // erp session on the server for user U-0001.
        assertNotNull(server.one("select token from app_session where token = ? and kind = 'erp' and user_guid = 'U-0001'", token));
        // Exactly one call is expected, so a login that made extra requests would fail here.
        assertEquals(Arrays.asList("login.login"), server.calls);
    }

    @Test
    public void erpLoginWithAWrongPasswordReportsTheServerMessage() throws Exception {
        Object[] result = erpLogin("admin", "654321");

        assertEquals("error", result[0]);
        assertEquals("登录失败:用户名或密码错误", result[1]);
        // A rejected password must leave no session row on the server.
        assertNull(server.one("select token from app_session"));
    }

    @Test
    public void theErpSignInPageDropsTheSessionOfAnotherServerButKeepsTheErps() throws Exception {
        assertEquals("success", erpLogin("admin", "123456")[0]);
        SessionManager sessions = SessionManager.getInstance();
        sessions.saveFacade("facade_inventory", base + "/inventory");
        HashMap<String, Object> login = new HashMap<>();
        login.put("USERGUID", "U-0001");
        // Saving a login session gives facade_inventory a token, which loadFacades is then
        // expected to drop.
        sessions.saveLoginSession("facade_inventory", login);

        LoginHelper.loadFacades(app);

        assertNull(sessions.getToken("facade_inventory"));
        assertNotNull(sessions.getToken("facade_app"));
    }

    @Test
    public void staleTerminalTokenLogsInAgainAndResendsOnce() throws Exception {
        // Registers this device id and package with an app server, so the terminal lookup can
        // resolve an address once it is authorised.
        server.update("insert into device (device_id, package, company_code, state, state_time, app_server_guid)"
                        + " values (?, ?, 'YK100', '1', 1, 'AS-0001')",
                DeviceIdProvider.getDeviceId(app), PackageNameHelper.getPackageName(app));
        SessionManager sessions = SessionManager.getInstance();
        sessions.saveFacade("facade_terminal", base + "/Terminals/");
        sessions.setFacadeToken("facade_terminal", "admin", "123456");
        HashMap<String, Object> stale = new HashMap<>();
        // A token value the server has never issued, which forces the first lookup to be rejected.
        stale.put("USERGUID", "STALE-TOKEN");
        sessions.saveLoginSession("facade_terminal", stale);

        final Object[] box = new Object[2];
        FacadeLoader.loadFacadeUrl(app, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                box[0] = msg.what;
                box[1] = msg.obj;
            }
        });
        await(box);

        // A message with what 0 carries the resolved erp URL, and facade_app is rewritten to that
        // URL.
        assertEquals(0, box[0]);
        assertEquals(base + "/erp", box[1]);
        assertEquals(base + "/erp", sessions.getFacade("facade_app").getUrl());
        // The order shows the flow: the lookup is rejected with the stale token, a login follows,
        // and the lookup is sent again. Three calls in total means exactly one resend.
        assertEquals(Arrays.asList("AuthHandler.aspx.GetTerminalAppServer", "AuthHandler.aspx.login",
                "AuthHandler.aspx.GetTerminalAppServer"), server.calls);
        String token = sessions.getToken("facade_terminal");
        // The token now stored must be a terminal session that the server issued during the login.
        assertTrue(token, server.one("select token from app_session where token = ? and kind = 'terminal'", token) != null);
    }

    @Test
    public void aConnectionAskedToShowProgressShowsItsDialogOnTheScreenUntilTheServerAnswers() throws Exception {
        assertEquals("success", erpLogin("admin", "123456")[0]);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        final Object[] box = new Object[2];
        FacadeConnector connector = FacadeConnector.create(screen, "facade_app", "facade_pos_drug_combin",
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(android.os.Message msg) {
                        // Messages with what 2 are skipped, so the box holds only the final
                        // answer.
                        if (msg.what != 2) {
                            box[0] = msg.what;
                            box[1] = msg.obj;
                        }
                    }
                });
        connector.setShowProgress(true);
        connector.connect("CloudPosFacade", "GetRelatedSalesServerUrl", null);

        // The dialog is checked before any looper idling, so it must be shown during connect
        // itself.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNotNull("no progress shown", progress);
        assertTrue(progress.isShowing());
        // The dialog's base context is the screen activity, which shows it is attached to that
        // screen and not to the application.
        assertSame(screen, ((ContextWrapper) progress.getContext()).getBaseContext());
        await(box);
        assertEquals(0, box[0]);
        assertEquals("facade_app", box[1]);
        // The dialog has to be dismissed once the answer has been delivered.
        assertFalse(progress.isShowing());
    }
}
