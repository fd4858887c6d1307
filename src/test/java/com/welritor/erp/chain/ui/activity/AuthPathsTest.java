/*
 * Runs the app's start paths under Robolectric against SignedInServer, a running server that the
 * test seeds and queries through app.server. Each test builds IntroActivity or AuthActivity from
 * an intent, then follows the started-activity record to the next screen, idling the main looper
 * until the app's requests come back. openSignedOutAuth wipes facades, preferences and token
 * caches to act as a first start, then walks the company and phone pages. shown waits for a
 * SlideView page to be on screen, and next types into a page and presses the action bar button.
 * setUp grants permissions and resets AppUpdater's static config; tearDown destroys any home
 * activity and stops the server.
 */
package com.welritor.erp.chain.ui.activity;

import static com.welritor.erp.chain.ui.SignedInServer.find;
import static com.welritor.erp.chain.ui.SignedInServer.findText;
import static com.welritor.erp.chain.ui.SignedInServer.idleUntil;
import static com.welritor.erp.chain.ui.SignedInServer.root;
import static com.welritor.erp.chain.ui.SignedInServer.started;
import static com.welritor.erp.chain.ui.SignedInServer.tap;
import static com.welritor.erp.chain.ui.SignedInServer.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.welritor.android.ui.Components.PagerSlidingTabStrip;
import com.welritor.android.ui.Components.SlideView;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.ui.SignedInServer;
import com.welritor.erp.library.config.AuthHeaderCache;
import com.welritor.erp.library.db.entity.FacadesEntity;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.erp.library.utils.PackageNameHelper;
import com.welritor.android.common.UniqueCode;
import com.welritor.ui.AppUpdater;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * The start paths besides a plain password sign-in (StartPathTest): auto-login with a cached
 * app_server token, first activation with the SMS random password, the forgotten-password reset,
 * and the update check of the "My" tab.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthPathsTest {
    /**
     * Robolectric's application for this test; its shadow records started activities and granted
     * permissions.
     */
    private final Application application = RuntimeEnvironment.getApplication();
    private SignedInServer app;
    /**
     * Set only by the update test; tearDown takes it through pause, stop and destroy when present
     * and skips it when null.
     */
    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() throws Exception {
        // A new SignedInServer for each test, stopped in tearDown.
        app = new SignedInServer();
        // Granted up front so no permission request interrupts the flows, since Robolectric
        // reports permissions as denied until granted.
        shadowOf(application).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.SEND_SMS);
        // As in a new process: the update check follows this application's activities.
        Field config = AppUpdater.class.getDeclaredField("config");
        config.setAccessible(true);
        // The null target works because the field is static.
        config.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        if (home != null) {
            home.pause().stop().destroy();
        }
        app.stop();
    }

    /** The app's cached app server is gone, its intro was seen, and the administrator has authorized this device. */
    private void aLaterStartOnAnAuthorizedDevice() throws Exception {
        // commit() writes synchronously, so the preference is in place before the intro reads it.
        SessionManager.getInstance().removeFacades("app_server");
        PreferenceManager.getDefaultSharedPreferences(application).edit().putBoolean("showIntro", false).commit();
        // The finger ID's second element and the package name are what identify this device, so
        // the inserted row matches it; the other columns are fixed test values.
        app.server.update("insert into device (device_id, package, company_code, state, state_time, app_server_guid)"
                + " values (?, ?, 'YK100', '1', 1, 'AS-0001')", UniqueCode.createNewFingerID(application).second,
                PackageNameHelper.getAppPackageName());
    }

    @Test
    public void cachedTokenSyncsConfigAndOpensHome() throws Exception {
        // a later start of the app, on a device the administrator has authorized
        aLaterStartOnAnAuthorizedDevice();

        IntroActivity intro = launchIntro();
        // The start runs requests off the main thread; idling until an activity start is recorded
        // keeps the asserts from running before that chain of calls ends.
        idleUntil("no screen started", () -> shadowOf(application).peekNextStartedActivity() != null);

        assertEquals(HomeActivity.class.getName(), started(intro).getComponent().getClassName());
        assertTrue(intro.isFinishing());
        // The facade_app facade holding the server base plus /erp and database number 01 shows
        // that the config sync ran before home opened.
        FacadesEntity erp = SessionManager.getInstance().getFacade("facade_app");
        assertEquals(app.base + "/erp", erp.getUrl());
        assertEquals("01", erp.getDbNumber());
        // Three more seconds of looper time let any delayed navigation fire; a second start, such
        // as the sign-in screen, would fail the null check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull("sign-in opened too", shadowOf(application).getNextStartedActivity());
    }

    @Test
    public void aStartWithoutNetworkGoesOnOnceTheUserHasSetOneUp() throws Exception {
        // a later start of the app, as above, on a device with no network until the user sets one up
        aLaterStartOnAnAuthorizedDevice();
        ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be restored later; a null active network makes
        // the device look offline.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(application, IntroActivity.class);
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class, launcher).setup();
        idleUntil("no network dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's click start the Wi-Fi settings screen, which is the
        // next recorded start.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started(intro.get()).getAction());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The intro goes through stop, restart and resume, as when the user returns from settings
        // with a network; the start then goes on to HomeActivity.
        intro.pause().stop().restart().resume();
        idleUntil("no screen started", () -> shadowOf(application).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), started(intro.get()).getComponent().getClassName());
    }

    @Test
    public void firstLoginTakesTheSmsRandomPassword() throws Exception {
        // For this number the phone page leads to the SMS password page, whereas 13800000001 in
        // the other tests leads to the password page.
        AuthActivity auth = openSignedOutAuth("13900000002");
        shown(auth, AuthActivity.SmsPasswordView.class);

        // The code is read from the server's sms table for purpose 'login'; the row map uses
        // upper-case column keys.
        String sent = (String) app.server.one("select code from sms where phone = '13900000002' and purpose = 'login'").get("CODE");
        next(auth, AuthActivity.SmsPasswordView.class, sent);
        idleUntil("no screen started", () -> shadowOf(application).peekNextStartedActivity() != null);

        assertEquals(HomeActivity.class.getName(), started(auth).getComponent().getClassName());
        // After sign-in, the server keeps the SMS code as the user's app password.
        assertEquals(sent, app.server.one("select app_password from users where code = 'clerk'").get("APP_PASSWORD"));
    }

    @Test
    public void forgottenPasswordIsResetBySmsCode() throws Exception {
        AuthActivity auth = openSignedOutAuth("13800000001");
        // The reset link asks for confirmation in a dialog, and its positive button moves on to
        // the reset page.
        tap(findText(shown(auth, AuthActivity.PasswordView.class), "忘记密码"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SlideView resetPage = shown(auth, AuthActivity.ResetPasswordView.class);
        // The countdown text appears once the code request has returned, so the sms row exists
        // when it is read next.
        idleUntil("no code sent", () -> findText(resetPage, "之后可以重新发送") != null);
        String sent = (String) app.server.one("select code from sms where phone = '13800000001' and purpose = 'reset'").get("CODE");

        // findAll returns the inputs in view order.
        List<EditText> inputs = SignedInServer.findAll(resetPage, EditText.class); // new password, code
        inputs.get(0).setText("n3wpass");
        // A wrong code first: a toast must report it, and the reset page must stay shown.
        inputs.get(1).setText("12345");
        tapMenu(auth);
        idleUntil("wrong code accepted", () -> ShadowToast.getLatestToast() != null
                && findText(ShadowToast.getLatestToast().getView(), "验证码错误") != null);
        assertTrue(resetPage.isShown());

        // The same inputs, now with the real code; the flow returns to the password page, where
        // the new password signs in.
        inputs.get(1).setText(sent);
        tapMenu(auth);
        shown(auth, AuthActivity.PasswordView.class);
        next(auth, AuthActivity.PasswordView.class, "n3wpass");
        idleUntil("no screen started", () -> shadowOf(application).peekNextStartedActivity() != null);

        assertEquals(HomeActivity.class.getName(), started(auth).getComponent().getClassName());
    }

    @Test
    public void aTypedPasswordIsNotKeptWithTheScreensState() throws Exception {
        AuthActivity auth = openSignedOutAuth("13800000001");
        find(shown(auth, AuthActivity.PasswordView.class), EditText.class).setText("123456");
        // saveStates is called with an empty bundle; the check is that the typed password never
        // appears among the logininfo preference values.
        auth.saveStates(new Bundle());
        assertFalse(application.getSharedPreferences("logininfo", Context.MODE_PRIVATE).getAll().containsValue("123456"));
    }

    @Test
    public void checkUpdateRowSaysUpToDateOrShowsTheNewerBuild() throws Exception {
        // setup() runs the update check at start, which must not show the up-to-date toast.
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        assertFalse("the check at start tells nothing", ShadowToast.showedToast("已经是最新版!"));
        ((ViewGroup) find(root(home.get()), PagerSlidingTabStrip.class).getChildAt(0)).getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = find(root(home.get()), ViewPager.class);
        // The fragment's view exists only once its tab was selected and the looper idled, which
        // happened just above.
        ListView rows = find(((FragmentPagerAdapter) pager.getAdapter()).getItem(4).getView(), ListView.class);

        tap(findText(rows, "检查更新"));

        // With no newer build published, the check reports that the app is up to date.
        assertTrue(ShadowToast.showedToast("已经是最新版!"));

        // a newer build (versionCode 2; the installed one is 1) is published
        System.setProperty("pgyer.versionCode", "2");
        // These properties are what the update check sees as the published build; the finally
        // block clears them so later tests see no newer build.
        System.setProperty("pgyer.versionName", "2.24.0");
        System.setProperty("pgyer.releaseNote", "会员卡可在收银时直接开通");
        try {
            tap(findText(rows, "检查更新"));
            shadowOf(Looper.getMainLooper()).idle();
            // The update dialog's decor view holds the version, release note and update-button
            // texts.
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertNotNull(findText(dialog, "版本：2.24.0"));
            assertNotNull(findText(dialog, "会员卡可在收银时直接开通"));
            assertNotNull(findText(dialog, "立即更新"));
        } finally {
            System.clearProperty("pgyer.versionCode");
            System.clearProperty("pgyer.versionName");
            System.clearProperty("pgyer.releaseNote");
        }
    }

    /**
     * A launcher intent, MAIN with the LAUNCHER category, started through setup().
     */
    private IntroActivity launchIntro() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(application, IntroActivity.class);
        return Robolectric.buildActivity(IntroActivity.class, launcher).setup().get();
    }

    /** A first start of the app: the intro's button, then company code and phone number on the sign-in screen. */
    private AuthActivity openSignedOutAuth(String phone) throws Exception {
        // Clearing facades, default preferences and both token caches leaves no session to
        // restore, so the intro's button leads to sign-in.
        SessionManager.getInstance().removeFacades();
        PreferenceManager.getDefaultSharedPreferences(application).edit().clear().commit();
        AppFacadeToken.getInstance().invalidate();
        AuthHeaderCache.getInstance().invalidate();
        IntroActivity intro = launchIntro();
        intro.findViewById(R.id.start_messaging_button).performClick();
        // Builds the AuthActivity from the intent the intro started.
        AuthActivity auth = SignedInServer.launch(AuthActivity.class, started(intro));
        next(auth, AuthActivity.OrganizationView.class, "YK100");
        // Waits for the phone page to replace the company page before typing the number.
        shown(auth, AuthActivity.PhoneView.class);
        next(auth, AuthActivity.PhoneView.class, phone);
        return auth;
    }

    /** Waits for the page to come in and the page it replaced to go. */
    private static SlideView shown(AuthActivity auth, Class<? extends SlideView> type) throws Exception {
        // The page is found at once even while hidden; isShown turns true only once it is visible.
        SlideView page = find(root(auth), type);
        idleUntil(type.getSimpleName() + " not shown", page::isShown);
        // One more second of looper time lets the page it replaced finish going.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return page;
    }

    /** Types the text into the page's input and presses the action bar's next button. */
    private static void next(AuthActivity auth, Class<? extends SlideView> page, String text) {
        EditText input = find(find(root(auth), page), EditText.class);
        // Fails here with a clear assertion, rather than with a NullPointerException, when the
        // page has no input.
        assertNotNull(input);
        input.setText(text);
        // tapMenu presses the action bar's next button, which submits the page.
        tapMenu(auth);
    }
}
