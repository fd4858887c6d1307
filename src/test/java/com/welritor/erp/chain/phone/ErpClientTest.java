/*
 * Drives the ERP client's screens under Robolectric against a StubServer, and checks visible
 * texts, started intents, toasts and the rows the stub stored. The two login wizard tests start a
 * stub that the JVM's HTTP proxy properties point at. The signed-in tests use SignedInErp.start
 * instead. tearDown clears the proxy properties and stops whichever server the test put in the
 * field. The private helpers poll with waitFor until a list, dialog or started intent appears,
 * then tap it. Assertions compare the |-terminated strings that texts yields for a view.
 */
package com.welritor.erp.chain.phone;

import static com.welritor.erp.chain.SignedInErp.find;
import static com.welritor.erp.chain.SignedInErp.root;
import static com.welritor.erp.chain.SignedInErp.texts;
import static com.welritor.erp.chain.SignedInErp.waitFor;
import static com.welritor.erp.library.SignedInServer.screen;
import static com.welritor.erp.library.SignedInServer.tap;
import static com.welritor.erp.library.SignedInServer.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.welritor.erp.chain.LoginActivity;
import com.welritor.erp.chain.MyApplication;
import com.welritor.erp.chain.SignedInErp;
import com.welritor.erp.chain.ui.phone.MyHomeActivity;
import com.welritor.erp.library.R;
import com.welritor.erp.library.SignedInServer;
import com.welritor.erp.library.account.AccountUtils;
import com.welritor.erp.library.account.TerminalConfig;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.erp.library.k.a.MenuDetailAction;
import com.welritor.erp.library.k.a.ReportFiltersMenuAction;
import com.welritor.erp.library.ui.inventory.InventoryMenuActivity;
import com.welritor.erp.library.model.MenuModel;
import com.welritor.erp.library.service.AuthAccountService;
import com.welritor.erp.library.ui.phone.BillTemplateActivity;
import com.welritor.erp.library.ui.phone.MenuDetailActivity;
import com.welritor.erp.library.ui.phone.ReportContentActivity;
import com.welritor.erp.library.ui.phone.ReportFiltersActivity;
import com.welritor.erp.library.ui.report.ReportGridChart;
import com.welritor.extend.chart.data.GridData;
import com.welritor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * The legacy ERP client against the server replacement: its login wizard (terminal login, device
 * authorization, application server, ERP login) up to MyHomeActivity, an opened home message, the home drawer's shortcut
 * and function menus (the stock-taking menu opening the inventory menu), their 收藏 boxes adding and
 * removing shortcuts, a menu page (each menu opening the screen of its kind once the user's right is
 * checked), a report menu's filter form with the report it opens, and the home's update check.
 */
@RunWith(RobolectricTestRunner.class)
public class ErpClientTest {
    /**
     * Set by each test that starts a stub and stopped in tearDown. It stays null in the
     * authenticator test, which starts none.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // The terminal server row a fresh install seeds; an earlier sign-out in this JVM (the
        // chain app's, which keeps only app_server) may have dropped it.
        SessionManager.getInstance().saveFacade("facade_terminal", TerminalConfig.getServerUrl());
        // asked for by the home's update check at start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The proxy properties are JVM-wide; if left set, later tests' HTTP would still go to this
     * test's stopped stub.
     */
    @After
    public void tearDown() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void loginWizardAuthorizesTheDeviceAndAWrongErpPasswordStaysWithTheServersMessage() throws Exception {
        server = terminalServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Built with the launcher's action and category, as the home screen starts the app.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LoginActivity.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        waitFor(() -> login.findViewById(R.id.btn_login_auth_ok).isShown());
        type(login, R.id.server_account_username, "admin");
        type(login, R.id.server_account_password, "123456");
        login.findViewById(R.id.btn_login_auth_ok).performClick();
        // The device is not yet authorized, so the terminal login leads to a dialog that asks for
        // a device name to apply with.
        waitFor(() -> dialog() != null);
        ((EditText) dialog().findViewById(R.id.server_authorize_devicename)).setText("店长手机");
        dialog().findViewById(R.id.server_authorize_apply).performClick();
        View check = login.findViewById(R.id.btn_login_device_auth_check);
        waitFor(check::isShown);
        assertTrue(texts(root(login)).contains("状态：（授权已申请，未审核）|"));
        // Approves the request directly in the stub's table. Exactly one row must change, which
        // also proves the application was stored as state '0' under the name typed above.
        assertEquals(1, server.update("update device set state = '1' where name = '店长手机' and state = '0'"));
        // A second check now finds the device approved and moves on to choosing the application
        // server.
        check.performClick();
        View facades = login.findViewById(R.id.btn_login_facades_ok);
        waitFor(facades::isShown);
        facades.performClick();
        pick("益康ERP");
        View loginButton = login.findViewById(R.id.lib_login_panle_login);
        waitFor(loginButton::isShown);
        // The account set can only be chosen once the ERP login panel is shown, hence the wait
        // above.
        login.findViewById(R.id.app_database_setup).performClick();
        pick("益康连锁账套");
        waitFor(() -> texts(root(login)).contains("ERP帐套(益康连锁账套)|"));

        type(login, R.id.lib_login_panle_username, "admin");
        type(login, R.id.lib_login_panle_password, "654321");
        loginButton.performClick();
        // A wrong password must leave the wizard open with the server's message as a toast and no
        // screen started.
        waitFor(() -> "登录失败:用户名或密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).peekNextStartedActivity());

        type(login, R.id.lib_login_panle_password, "123456");
        loginButton.performClick();
        waitFor(login::isFinishing);
        // getNextStartedActivity consumes the intent, unlike the peek before it.
        assertEquals(MyHomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The application server picked in the wizard is recorded against the approved device.
        assertEquals("AS-0001", server.one("select app_server_guid from device where name = '店长手机'").get("APP_SERVER_GUID"));
    }

    @Test
    public void terminalLoginReachesTheServerAfterTheChainAppsSignOut() throws Exception {
        server = terminalServer();
        // Signs out after setUp saved the terminal row, so the wizard must reach the terminal
        // server even after the sign-out.
        MyApplication.logout();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> login.findViewById(R.id.btn_login_auth_ok).isShown());
        type(login, R.id.server_account_username, "admin");
        type(login, R.id.server_account_password, "123456");
        login.findViewById(R.id.btn_login_auth_ok).performClick();
        // the state the check answered (shown before it, too), which offers to apply
        waitFor(() -> texts(root(login)).contains("状态：（未申请授权）|") && dialog() != null);
        // The recorded call shows the request reached the stub rather than failing before it was
        // sent.
        assertTrue(server.calls.contains("AuthHandler.aspx.login"));
    }

    @Test
    public void accountAuthenticatorIsRegisteredForTheErpAccountType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Resolves only within the app's own package, so a service registered by another package
        // cannot match.
        ResolveInfo service = app.getPackageManager().resolveService(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)
                .setPackage(app.getPackageName()), PackageManager.GET_META_DATA);
        assertEquals(AuthAccountService.class.getName(), service.serviceInfo.name);
        XmlResourceParser xml = service.serviceInfo.loadXmlMetaData(app.getPackageManager(), AccountManager.AUTHENTICATOR_META_DATA_NAME);
        xml.next(); // the document's start
        // Moves to the root element, whose android:accountType must equal the type AccountUtils
        // gives for the app.
        xml.nextTag();
        assertEquals(AccountUtils.getAccountType(app), xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType"));
    }

    @Test
    public void homeDrawerListsTheShortcutsAndTheFunctionMenusAndOpensEachMenusScreen() throws Exception {
        server = SignedInErp.start("facade_app");
        // As LoginActivity opens it after the ERP login.
        MyHomeActivity home = Robolectric.buildActivity(MyHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyHomeActivity.class)).setup().get();

        openDrawerItem(home, "发现");
        ListView shortcuts = menuList(home, "门店库存查询");
        // Each row reads as its title then its box label. Rows without a checkbox, such as section
        // headers, are left out by rows.
        assertEquals("采购订单|收藏|门店库存查询|收藏|", rows(shortcuts));
        tapRow(shortcuts, "门店库存查询");
        // started consumes the intent, so the next started call sees only the screen opened after
        // this one.
        Intent report = started(home);
        assertEquals(ReportFiltersActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("RP-0001", report.getStringExtra("report_guid"));

        openDrawerItem(home, "功能菜单");
        ListView menus = menuList(home, "采购管理");
        assertEquals("采购管理|门店库存查询|收藏|盘点管理|收藏|", rows(menus));
        tapRow(menus, "采购管理");
        Intent menu = started(home);
        assertEquals(MenuDetailActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("MN-CG", menu.getStringExtra("menuparent_key"));

        // The stock-taking menu opens its own screen, with the menu's name as title, rather than a
        // menu page.
        tapRow(menus, "盘点管理");
        Intent inventory = started(home);
        assertEquals(InventoryMenuActivity.class.getName(), inventory.getComponent().getClassName());
        assertEquals("盘点管理", inventory.getStringExtra("title"));
    }

    @Test
    public void openingAMessageOfTheHomePageLeavesItsReadOnTheServer() throws Exception {
        server = SignedInErp.start("facade_app");
        MyHomeActivity home = Robolectric.buildActivity(MyHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyHomeActivity.class)).setup().get();
        menuList(home, "12月门店盘点计划已下发");
        tap(screen(home), "12月门店盘点计划已下发");
        waitFor(() -> dialog() != null && texts(dialog()).contains("来自：系统|"));
        // Polled, because the read is stored by a request that completes after the dialog is
        // shown.
        waitFor(() -> server.one("select read_time from erp_message_read where message_guid = 'EM-0002' and user_guid = 'U-0001'") != null);
    }

    @Test
    public void favoriteBoxAddsAMenuToTheShortcutsAndUncheckedRemovesIt() throws Exception {
        server = SignedInErp.start("facade_app");
        MyHomeActivity home = Robolectric.buildActivity(MyHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyHomeActivity.class)).setup().get();
        openDrawerItem(home, "功能菜单");
        ListView menus = menuList(home, "盘点管理");
        // Counted before the tap, because the menu is already listed. Without the count the wait
        // below would pass before the new listing arrived.
        int loads = Collections.frequency(server.calls, "CloudBaseFacade.GetMenuSubFunctionWithFavorite");
        tap(row(menus, "盘点管理"), "收藏");
        // stored, the menus are listed anew
        waitFor(() -> Collections.frequency(server.calls, "CloudBaseFacade.GetMenuSubFunctionWithFavorite") > loads
                && texts(menus).contains("盘点管理|"));

        openDrawerItem(home, "发现");
        ListView shortcuts = menuList(home, "采购订单");
        assertEquals("采购订单|收藏|门店库存查询|收藏|盘点管理|收藏|", rows(shortcuts));
        // Unchecking the box of a shortcut removes it from the list once the server answers.
        tap(row(shortcuts, "采购订单"), "收藏");
        waitFor(() -> "门店库存查询|收藏|盘点管理|收藏|".equals(rows(shortcuts)));
    }

    @Test
    public void homeChecksForANewerBuildAtStartAndItsVersionItemSaysUpToDate() throws Exception {
        server = SignedInErp.start("facade_app");
        // a newer build (versionCode 2; the installed one is 1) is published
        System.setProperty("pgyer.versionCode", "2");
        System.setProperty("pgyer.versionName", "2.24.0");
        System.setProperty("pgyer.releaseNote", "会员卡可在收银时直接开通");
        MyHomeActivity home;
        try {
            home = Robolectric.buildActivity(MyHomeActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), MyHomeActivity.class)).setup().get();
            waitFor(() -> dialog() != null && texts(dialog()).contains("版本：2.24.0"));
            // The dialog's texts are the assertion's message, so a failure shows what the dialog
            // actually said.
            assertTrue(texts(dialog()), texts(dialog()).contains("会员卡可在收银时直接开通"));
        } finally {
            // Cleared even on failure, so the published build does not leak into later tests. With
            // them cleared, the version item below finds nothing newer.
            System.clearProperty("pgyer.versionCode");
            System.clearProperty("pgyer.versionName");
            System.clearProperty("pgyer.releaseNote");
        }
        // Dismissed so that dialog() returns null again and the drawer is tapped on the home
        // itself.
        ShadowDialog.getLatestDialog().dismiss();

        openDrawerItem(home, "版本信息");
        waitFor(() -> ShadowToast.showedToast("已经是最新版!"));
    }

    @Test
    public void menuPageListsTheChildMenusAndOpensOnlyThoseTheUserHasTheRightTo() throws Exception {
        server = SignedInErp.start("facade_app");
        MenuModel purchasing = new MenuModel();
        purchasing.mainkey = "MN-CG";
        purchasing.name = "采购管理";
        MenuDetailActivity page = SignedInErp.open(MenuDetailActivity.class, from -> new MenuDetailAction(from, purchasing).run());
        assertEquals("采购管理", page.getSupportActionBar().getTitle());
        ListView menus = menuList(page, "采购退货单");
        assertEquals("采购订单|收藏|采购退货单|收藏|采购计划|收藏|", rows(menus));

        // 采购计划 is a desktop function: nothing opens, and the page is not blocked by the right
        // check's progress dialog, which cannot be cancelled.
        tapRow(menus, "采购计划");
        View shown = dialog();
        // The message is the shown dialog's texts, if any, so a failure names the dialog that
        // appeared.
        assertNull(shown == null ? null : texts(shown), shown);
        assertNull(shadowOf(page).peekNextStartedActivity());

        // The right check refuses this menu, so only a toast follows.
        tapRow(menus, "采购退货单");
        waitFor(() -> "没有该菜单的使用权限".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(page).peekNextStartedActivity());

        tapRow(menus, "采购订单");
        Intent bill = started(page);
        assertEquals(BillTemplateActivity.class.getName(), bill.getComponent().getClassName());
        // The granted menu opens a bill template with its template and right model guids.
        assertEquals("BT-CGDD", bill.getStringExtra("BILLTEMPLATEGUID"));
        assertEquals("RM-CGDD", bill.getStringExtra("RightModelGuid"));
    }

    @Test
    public void reportMenuFiltersTheReportAndItsContentShowsTheRowsOfTheFilter() throws Exception {
        server = SignedInErp.start("facade_app");
        MenuModel stock = new MenuModel();
        stock.name = "门店库存查询";
        // menuparams carries the report guid, the same RP-0001 that the shortcut opened with in
        // the drawer test.
        stock.menuparams = "RP-0001";
        stock.menutype = 2;
        ReportFiltersActivity filters = SignedInErp.open(ReportFiltersActivity.class, from -> new ReportFiltersMenuAction(from, stock).run());
        waitFor(() -> SignedInServer.texts(screen(filters)).contains("品名|"));
        tap(screen(filters), "品名");
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) input.findViewById(android.R.id.edit)).setText("阿莫");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the filter row shows the entered value, so the search below includes it.
        waitFor(() -> SignedInServer.texts(screen(filters)).contains("阿莫|"));
        filters.findViewById(R.id.report_filter_do_search).performClick();

        Intent report = started(filters);
        // The filter screen finishes as the report opens.
        assertTrue(filters.isFinishing());
        assertEquals(ReportContentActivity.class.getName(), report.getComponent().getClassName());
        // Built from the started intent, so the content screen gets the filters as its extras.
        ReportContentActivity content = Robolectric.buildActivity(ReportContentActivity.class, report).setup().get();
        waitFor(() -> SignedInServer.texts(screen(content)).contains("当前数据 1页(1)|"));
        GridData rows = views(screen(content), ReportGridChart.class).get(0).getData();
        // The first row's value in the 品名 column is the one matching the filter.
        assertEquals("阿莫西林胶囊", rows.getDataSetByLabel("品名", false).getYValForXIndex(0));
    }

    /**
     * The server on a free port, which TerminalConfig's fixed address reaches through the HTTP
     * proxy setting (cleared in tearDown).
     */
    private static StubServer terminalServer() throws Exception {
        StubServer server = new StubServer();
        // Port 0 lets the stub choose a free port, and start returns the port it bound.
        int port = server.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return server;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The shown dialog's window, or null. */
    private static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The shadow keeps the latest dialog even after it is dismissed, so isShowing is checked
        // to avoid returning a closed one.
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    /** Opens the drawer and taps its item. */
    private static void openDrawerItem(Activity home, String item) throws Exception {
        DrawerLayout drawer = find(root(home), DrawerLayout.class, null);
        // Opened without animation, so the list is usable at once.
        drawer.openDrawer(GravityCompat.START, false);
        // Index 1 is the view after the drawer's main content, which holds the drawer's item list.
        ListView list = (ListView) drawer.getChildAt(1);
        waitFor(() -> texts(list).contains(item + "|"));
        tapRow(list, item);
    }

    /** The shown menu list once it holds the menu. */
    private static ListView menuList(Activity activity, String menu) throws Exception {
        View content = activity.findViewById(R.id.content_frame);
        // Looked up anew on each poll rather than held, so a list that appears under the frame
        // later is still found.
        waitFor(() -> find(content, ListView.class, null) != null && texts(find(content, ListView.class, null)).contains(menu + "|"));
        return find(content, ListView.class, null);
    }

    /** The texts of the list's menu rows (section headers left out). */
    private static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        // Only the laid-out children are read, so rows scrolled out of view are not included.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(android.R.id.checkbox) != null) {
                rows.append(texts(list.getChildAt(i)));
            }
        }
        return rows.toString();
    }

    /** The screen the activity started next. */
    private static Intent started(Activity activity) throws Exception {
        // Peeked first so the wait does not consume the intent, then taken so the next call sees a
        // later one.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps the row of the shown dialog's list that shows the text, once it is there. */
    private static void pick(String text) throws Exception {
        waitFor(() -> dialog() != null && find(dialog(), ListView.class, null) != null && texts(dialog()).contains(text + "|"));
        tapRow(find(dialog(), ListView.class, null), text);
    }

    /** The list's row showing the text first. */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // The text must be the row's first one, followed by the separator. For example, 采购订单
            // does not match a row starting 采购订单明细|.
            if (texts(list.getChildAt(i)).startsWith(text + "|")) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    private static void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).startsWith(text + "|")) {
                // Child indexes count from the first visible row. If position 3 is the first
                // visible one, child 1 is adapter position 4.
                shadowOf(list).performItemClick(list.getFirstVisiblePosition() + i);
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }
}
