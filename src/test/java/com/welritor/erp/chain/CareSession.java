package com.welritor.erp.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMChatManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.IMHelper;
import com.welritor.android.ApplicationLoader;
import com.welritor.android.www.XConnectionManager;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.CompanyPrefs;
import com.welritor.erp.chain.auth.ShopToken;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.entity.ContactEntity;
import com.welritor.erp.chain.im.activity.MembersListActivity;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.library.account.FacadeLogin;
import com.welritor.erp.library.account.LoginCallback;
import com.welritor.erp.library.account.LoginHelper;
import com.welritor.erp.library.account.TerminalConfig;
import com.welritor.erp.library.config.AuthHeaderCache;
import com.welritor.erp.library.config.AuthPreferences;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.rcp.NetAccesser;
import com.welritor.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * For the customer-care tests: the server replacement on a free port, which the addresses fixed in
 * the app (the store server has no other) reach through the HTTP proxy setting, and the app signed
 * in on the app server as 张店长 (13800000001).
 */
public final class CareSession {
    /** The port of the server start() started. */
    private static int port;

    private CareSession() {
    }

    public static StubServer start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationLoader.applicationContext = app;
        XConnectionManager.getInstance().initDefault(app);
        MessagesStorage.getInstance().close();
        StubServer server = new StubServer();
        port = server.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        AuthPreferences.setCompanyCode("YK100");
        AuthPreferences.setPhoneNumber("13800000001");
        SessionManager.getInstance().saveFacade("app_server", "http://im.appserver.example/app/");
        SessionManager.getInstance().setFacadeToken("app_server", "13800000001", "123456");
        CompanyPrefs.saveCompanyInfo("SHOP-YK100", "yk100#chainapp");
        AppFacadeToken.getInstance().invalidate();
        AuthHeaderCache.getInstance().invalidate();
        ShopToken.getInstance().refreshToken();
        return server;
    }

    /**
     * Stops the server start() started and drops the proxy setting, once the replies the screens
     * still wait for are worked through (a sent message makes every care screen sync again): a
     * reply is stored on RxJava's computation threads, and one stored later would land in the next
     * test's database. A callback run here may send a further request, so this repeats until none
     * is left out.
     */
    public static void stop(StubServer server) throws Exception {
        okhttp3.Dispatcher dispatcher = NetAccesser.client().dispatcher();
        do {
            await("requests still out", () -> dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
            // The computation workers are handed out in turn and each runs its actions in order,
            // so once a marker has run on every worker, the actions queued before it have run.
            int markers = 2 * Runtime.getRuntime().availableProcessors();
            CountDownLatch done = new CountDownLatch(markers);
            for (int i = 0; i < markers; i++) {
                Scheduler.Worker worker = Schedulers.computation().createWorker();
                worker.schedule(() -> {
                    done.countDown();
                    worker.unsubscribe();
                });
            }
            assertTrue("replies still worked on", done.await(10, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        } while (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    /**
     * Starts the IM client as the application's onCreate does, with this message listener (null:
     * none), and logs user001 in to the IM stand-in. Robolectric makes a new application for each
     * test, the IM client is one per process: the listeners of earlier applications are dropped.
     */
    public static void startIm(Application app, final EMMessageListener listener) throws Exception {
        Field listeners = EMChatManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(EMClient.getInstance().chatManager())).clear();
        IMHelper.getInstance().init(app, "chain#im", new IMHelper.MessageListenerProvider() {
            @Override
            public EMConnectionListener onCreateCustomConnectionListener() {
                return null;
            }

            @Override
            public EMMessageListener onCreateCustomMessageListener() {
                return listener;
            }
        });
        IMHelper.getInstance().login("", "user001", "pw", new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String error) {
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /**
     * Stores an IM contact (active, no avatar) on the phone, as the contact sync does.
     */
    public static void saveContact(String hxId, String nickname) {
        ContactEntity contact = new ContactEntity();
        contact.setHxId(hxId);
        contact.setNickname(nickname);
        contact.setAvatarUrl("");
        contact.setStatus("1");
        contact.setUpdated(1L);
        MessagesStorage.getInstance().updateContactForDB(Collections.singletonList(contact));
    }

    /**
     * Signs the terminal account admin in, as the ERP client's setup wizard does (the account is
     * stored on the device).
     */
    public static void terminalSignIn() throws Exception {
        // The terminal server the app names (an earlier test in this JVM may have left another).
        SessionManager.getInstance().saveFacade("facade_terminal", TerminalConfig.getServerUrl());
        String[] result = new String[1];
        FacadeLogin.login("admin", "123456", callback(result), false);
        await("terminal sign-in", () -> result[0] != null);
        assertEquals("ok", result[0]);
    }

    /**
     * Signs admin in to the company's ERP application server (facade_app, database 01).
     */
    public static void erpSignIn() throws Exception {
        SessionManager.getInstance().saveFacade("facade_app", "http://127.0.0.1:" + port + "/erp");
        SessionManager.getInstance().updateFacadeDb("facade_app", "01", "益康连锁账套");
        String[] result = new String[1];
        LoginHelper.login(RuntimeEnvironment.getApplication(), "facade_app", "admin", "123456", callback(result));
        await("ERP sign-in", () -> result[0] != null);
        assertEquals("ok", result[0]);
    }

    private static LoginCallback callback(final String[] result) {
        return new LoginCallback() {
            @Override
            public void onSuccess(String message) {
                result[0] = "ok";
            }

            @Override
            public void onError(String error, String message) {
                result[0] = message;
            }

            @Override
            public void onFailure(String error, String message) {
                result[0] = message;
            }
        };
    }

    /**
     * The activity the given one started last, created and shown.
     */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The screen the activity started for a result, created and shown.
     */
    public static <T extends Activity> T nextForResult(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Hands the result of the finished screen to the activity that started it.
     */
    public static void returnResult(Activity to, Activity from) {
        assertTrue(from.getClass().getSimpleName() + " still open", from.isFinishing());
        Intent request = shadowOf(to).peekNextStartedActivityForResult().intent;
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(to).getNextStartedActivityForResult();
    }

    /**
     * The exclusive-member roster as the "my" page opens it, once synced.
     */
    public static MembersListActivity openRoster() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openMembersList(home);
        MembersListActivity roster = next(home, MembersListActivity.class);
        final ListView list = find(roster.getWindow().getDecorView(), ListView.class);
        await("roster not synced", () -> rows(list).contains("王小明"));
        return roster;
    }

    /**
     * Runs the main looper until the condition holds (10 s at most).
     */
    public static void await(String what, Callable<Boolean> until) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!until.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        assertTrue(what, until.call());
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The texts of the view and its children, "|"-separated.
     */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /**
     * Clicks the view showing exactly this text, or its nearest clickable ancestor; false if none.
     */
    public static boolean click(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            View target = root;
            while (!target.isClickable() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            return target.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (click(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Taps the row of the list that shows this text.
     */
    public static void clickRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * The texts of a list's rows, one line per row (a RecyclerView is laid out first).
     */
    public static String rows(View list) {
        StringBuilder out = new StringBuilder();
        if (list instanceof AbsListView) {
            Adapter adapter = ((AbsListView) list).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                out.append(texts(adapter.getView(i, null, (ViewGroup) list))).append('\n');
            }
        } else {
            layout(list);
            for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
                out.append(texts(((ViewGroup) list).getChildAt(i))).append('\n');
            }
        }
        return out.toString();
    }

    /**
     * Measures and lays the view out on a phone-sized screen, so lists create their rows.
     */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
