/*
 * Robolectric tests of the account screen, the setup wizard and crash reporting against the server
 * that SignedInServer runs. setUp points the terminal facade at that server and inserts a device
 * row for this device and package, so terminal lookups find it authorized. Each test then creates
 * an account or logs in, opens a screen, and waits through erp.shows or erp.waitFor for the server
 * replies before tapping dialogs. The crash test sets JVM-wide proxy properties that tearDown
 * clears again.
 */
package com.welritor.erp.library.ui.preference;

import static com.welritor.erp.library.SignedInServer.opened;
import static com.welritor.erp.library.SignedInServer.screen;
import static com.welritor.erp.library.SignedInServer.tap;
import static com.welritor.erp.library.SignedInServer.texts;
import static com.welritor.erp.library.SignedInServer.toasted;
import static com.welritor.erp.library.SignedInServer.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.erp.library.R;
import com.welritor.erp.library.SignedInServer;
import com.welritor.erp.library.account.AccountUtils;
import com.welritor.erp.library.account.DeviceIdProvider;
import com.welritor.erp.library.account.FacadeLogin;
import com.welritor.erp.library.account.LoginCallback;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.erp.library.ui.ErrorApplyActivity;
import com.welritor.erp.library.utils.MessageDialogs;
import com.welritor.erp.library.utils.PackageNameHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/**
 * The settings screens against the server replacement: the account screen shows the terminal
 * account's state on the servers, the setup wizard the device's authorization and the database
 * picked there, and a crash report filed from an error dialog is posted.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * Built anew for each test; its base is the server's URL and its server field runs SQL on its
     * tables.
     */
    private SignedInServer erp;

    @Before
    public void setUp() throws Exception {
        erp = new SignedInServer();
        // Terminal requests go to the test server's /Terminals/ path.
        SessionManager.getInstance().saveFacade("facade_terminal", erp.base + "/Terminals/");
        // State '1' with app server AS-0001 is what the screens show as authorized with that ERP
        // server; the device id and package are this app's own, so the lookup matches.
        erp.server.update("insert into device (device_id, package, company_code, state, state_time, app_server_guid)"
                        + " values (?, ?, 'YK100', '1', 1, 'AS-0001')",
                DeviceIdProvider.getDeviceId(erp.app), PackageNameHelper.getPackageName(erp.app));
    }

    @After
    public void tearDown() throws Exception {
        // The proxy properties apply to the whole JVM, so leaving them set would send later tests'
        // HTTP through the proxy.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        erp.stop();
    }

    @Test
    public void accountScreenShowsTheTerminalAccountOnlineAuthorizedWithItsErpServer() throws Exception {
        // The screen reads the account stored under the app's account type, here admin.
        new AccountUtils.AccountCreator(erp.app, "admin", "123456", "com.yiyao365.AUTH").create(AccountUtils.getAccountType(erp.app));
        AccountSettingActivity account = Robolectric.buildActivity(AccountSettingActivity.class,
                new Intent(erp.app, AccountSettingActivity.class)).setup().get();
        // the facade name comes last, after the server address reply
        erp.shows(account, "ERP应用帐套|益康连锁账套(01)|");

        String shown = texts(screen(account));
        assertTrue(shown, shown.contains("用户名|admin|状态|在线|"));
        assertTrue(shown, shown.contains("状态|已授权|"));
        assertTrue(shown, shown.contains("ERP应用服务器地址|" + erp.base + "/erp|"));
    }

    @Test
    public void accountScreenLeftByTheActionBarBackAfterAServerChangeAsksForANewLogin() throws Exception {
        new AccountUtils.AccountCreator(erp.app, "admin", "123456", "com.yiyao365.AUTH").create(AccountUtils.getAccountType(erp.app));
        AccountSettingActivity account = Robolectric.buildActivity(AccountSettingActivity.class,
                new Intent(erp.app, AccountSettingActivity.class)).setup().get();
        erp.shows(account, "ERP应用帐套|益康连锁账套(01)|");
        // Picking another ERP server from the server list is the change that makes leaving the
        // screen ask for a new login.
        tap(screen(account), "ERP应用服务器地址");
        erp.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("益康ERP|"));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "益康ERP");

        // The action bar's first ImageView is its back button; instead of finishing, the screen
        // asks to log in again.
        views(views(screen(account), ActionBar.class).get(0), ImageView.class).get(0).performClick();
        assertFalse(account.isFinishing());
        assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("需要重新登录"));
    }

    @Test
    public void setupWizardShowsTheDeviceAuthorizedOnTheTerminalFacadeAndStoresThePickedDatabase() throws Exception {
        new AccountUtils.AccountCreator(erp.app, "admin", "123456", "com.yiyao365.AUTH").create(AccountUtils.getAccountType(erp.app));
        // Clearing facade_app's database number and name leaves the wizard's database row to be
        // filled.
        SessionManager.getInstance().updateFacadeDb("facade_app", "", "");
        ServerPreferenceActivity wizard = Robolectric.buildActivity(ServerPreferenceActivity.class,
                new Intent(erp.app, ServerPreferenceActivity.class)).setup().get();
        erp.shows(wizard, "状态：（已授权）|");

        // the bound server's address enables the database row
        erp.shows(wizard, erp.base + "/erp|");
        // The database row only opens its list once the bound server's address is shown above.
        tap(screen(wizard), "配置ERP应用服务器帐套");
        erp.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("益康连锁账套|"));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "益康连锁账套");
        erp.shows(wizard, "益康连锁账套(01)|配置ERP应用服务器帐套|");
        // The pick is stored on the facade: number 01, name 益康连锁账套.
        assertEquals("01", SessionManager.getInstance().getFacade("facade_app").getDbNumber());
        assertEquals("益康连锁账套", SessionManager.getInstance().getFacade("facade_app").getDbName());
    }

    @Test
    public void setupWizardLogsOutTheServerAccount() throws Exception {
        new AccountUtils.AccountCreator(erp.app, "admin", "123456", "com.yiyao365.AUTH").create(AccountUtils.getAccountType(erp.app));
        ServerPreferenceActivity wizard = Robolectric.buildActivity(ServerPreferenceActivity.class,
                new Intent(erp.app, ServerPreferenceActivity.class)).setup().get();
        erp.shows(wizard, "admin|（在线）|");
        tap(screen(wizard), "admin");
        // The neutral button of the account dialog logs out, after which the wizard shows 未配置账户信息.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        erp.shows(wizard, "未配置账户信息|");
    }

    @Test
    public void crashReportFiledFromAnErrorDialogReachesTheTerminalServer() throws Exception {
        // Holds the callback's outcome: null until any callback runs, "ok" on success, otherwise
        // the error or failure message.
        final String[] login = {null};
        FacadeLogin.login("admin", "123456", new LoginCallback() {
            @Override
            public void onSuccess(String message) {
                login[0] = "ok";
            }

            @Override
            public void onError(String facade, String message) {
                login[0] = message;
            }

            @Override
            public void onFailure(String facade, String message) {
                login[0] = message;
            }
        }, false);
        erp.waitFor(() -> login[0] != null);
        assertEquals("ok", login[0]);
        // The crash report goes to the fixed terminal-server address: routed here through a proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", erp.base.substring(erp.base.lastIndexOf(':') + 1));

        // opened returns the intent the host started; the error dialog's negative button opens the
        // crash report screen.
        Intent intent = opened(host -> {
            MessageDialogs.showErrorDialog(host, "出库失败", "库存不足,不能出库");
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        });
        assertEquals(ErrorApplyActivity.class.getName(), intent.getComponent().getClassName());
        ErrorApplyActivity report = Robolectric.buildActivity(ErrorApplyActivity.class, intent).setup().get();
        // Posting finishes the report screen, which the wait uses as the sign the post has ended.
        report.findViewById(R.id.post_error).performClick();
        erp.waitFor(report::isFinishing);

        assertTrue(toasted("提交错误报告成功"));
        // The stored report carries this device's id, the user GUID U-0001 of the admin login, and
        // the error text.
        Map<String, Object> posted = erp.server.one("select device_id, user_guid, content from crash_report");
        assertEquals(DeviceIdProvider.getDeviceId(erp.app), posted.get("DEVICE_ID"));
        assertEquals("U-0001", posted.get("USER_GUID"));
        assertTrue(String.valueOf(posted.get("CONTENT")).contains("库存不足,不能出库"));
    }
}
