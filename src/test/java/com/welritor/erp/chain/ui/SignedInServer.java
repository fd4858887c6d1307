/*
 * Shared helper for Robolectric UI tests. The constructor starts a StubServer on a free port and
 * routes HTTP to it through the http.proxyHost and http.proxyPort system properties. It also seeds
 * the auth and session settings and drops cached tokens, headers and dashboard config, so nothing
 * from an earlier test carries over; stop undoes the proxy. erpLogin signs in through LoginHelper
 * and idles until a callback fires. The static helpers find text and views in an activity's tree,
 * build list rows through their adapters and tap them, and every waiting helper goes through
 * idleUntil, which pumps the main looper.
 */
package com.welritor.erp.chain.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welritor.android.ApplicationLoader;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.www.XConnectionManager;
import com.welritor.erp.chain.SignedInErp;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.CompanyPrefs;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.ui.dashboard.DashboardConfigManager;
import com.welritor.erp.library.account.LoginCallback;
import com.welritor.erp.library.account.LoginHelper;
import com.welritor.erp.library.config.AuthHeaderCache;
import com.welritor.erp.library.config.AuthPreferences;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The server replacement started in-process, with the app signed in as the store manager of
 * YK100. The fixed addresses of the store and drug-data servers reach it through the HTTP proxy
 * setting, so no fixed port is taken.
 */
public final class SignedInServer {
    /**
     * Its calls list records the operations received, which idleUntilCalled polls.
     */
    public final StubServer server;
    /** "http://127.0.0.1:port" */
    public final String base;
    private final Application app = RuntimeEnvironment.getApplication();

    public SignedInServer() throws Exception {
        // Points the process-wide context at this test's application, since Robolectric makes a
        // new one for each test.
        ApplicationLoader.applicationContext = app;
        XConnectionManager.getInstance().initDefault(app);
        // Closes the message store so a database opened by an earlier test is not kept open.
        MessagesStorage.getInstance().close();
        server = new StubServer();
        // Port 0 lets the server choose a free port, which start returns and the proxy settings
        // below use.
        int port = server.start(0);
        base = "http://127.0.0.1:" + port;
        // Clients that honour these properties, such as HttpURLConnection, reach the stub server
        // even when they use fixed host names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        AuthPreferences.setCompanyCode("YK100");
        AuthPreferences.setPhoneNumber("13800000001");
        SessionManager.getInstance().saveFacade("app_server", base + "/app/");
        SessionManager.getInstance().setFacadeToken("app_server", "13800000001", "123456");
        CompanyPrefs.saveCompanyInfo("SHOP-YK100", "yk100#chainapp");
        // Cached tokens, auth headers and dashboard config are dropped after the new settings, so
        // the next request derives them from these values.
        AppFacadeToken.getInstance().invalidate();
        AuthHeaderCache.getInstance().invalidate();
        DashboardConfigManager.reset();
    }

    public void stop() throws Exception {
        SignedInErp.stop(server);
        // The proxy properties are cleared after the server stops, so later tests connect
        // directly.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Signs in to the company's ERP application server (facade_app) as the store manager. */
    public void erpLogin() throws Exception {
        SessionManager.getInstance().saveFacade("facade_app", base + "/erp");
        SessionManager.getInstance().updateFacadeDb("facade_app", "01", "益康连锁账套");
        final String[] result = new String[1];
        // The callback only records the outcome: success stores "success" and both failure paths
        // store their message, so any non-null value ends the wait.
        LoginHelper.login(app, "facade_app", "admin", "123456", new LoginCallback() {
            @Override
            public void onSuccess(String facade) {
                result[0] = "success";
            }

            @Override
            public void onError(String facade, String message) {
                result[0] = message;
            }

            @Override
            public void onFailure(String facade, String message) {
                result[0] = message;
            }
        });
        idleUntil("ERP login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });
        // On failure the stored server message becomes the assertion message.
        assertTrue(result[0], "success".equals(result[0]));
    }

    /** Runs the main looper until the condition holds (20 s at most), then a little longer. */
    public static void idleUntil(String what, Callable<Boolean> condition) throws Exception {
        // Each round idles the main looper, then sleeps 5 ms so other threads can post. The
        // condition is checked once more after the deadline, so a timeout fails with the name
        // given. For example, a condition that turns true after about 300 ms ends the loop there,
        // followed by about 50 ms of extra rounds.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(what, condition.call());
        // The ten extra rounds let work queued by whatever made the condition true finish before
        // the caller continues.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    public void idleUntilCalled(final String operation) throws Exception {
        idleUntil(operation + " not received", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.calls.contains(operation);
            }
        });
    }

    /** Runs the main looper until the view shows the text somewhere. */
    public static View awaitText(final View root, final String text) throws Exception {
        idleUntil("\"" + text + "\" not shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findText(root, text) != null;
            }
        });
        // The view is looked up again after the wait, so the caller gets the current match.
        return findText(root, text);
    }

    /** The innermost view showing the text, or null; list rows are built from the adapters. */
    public static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        // Lists are searched through their adapters rather than their laid-out children, so rows
        // off screen are found too. A hit returns the whole row (a Row wrapper for a ListView) so
        // tap can route it.
        if (view instanceof ListView || view instanceof RecyclerView) {
            for (View row : rows(view)) {
                View found = findText(row, text);
                if (found != null) {
                    return row;
                }
            }
            return null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every row of a ListView or RecyclerView as its adapter builds it. */
    @SuppressWarnings("unchecked")
    public static List<View> rows(View list) {
        List<View> rows = new ArrayList<>();
        if (list instanceof ListView) {
            ListView listView = (ListView) list;
            for (int i = 0; i < listView.getAdapter().getCount(); i++) {
                // Each ListView row is built fresh with no convert view and wrapped in a Row
                // holding its position. These views are never attached to the list.
                rows.add(new Row(listView, i, listView.getAdapter().getView(i, null, listView)));
            }
        } else if (list instanceof RecyclerView && ((RecyclerView) list).getAdapter() != null) {
            RecyclerView recyclerView = (RecyclerView) list;
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                // A new holder of the item's own view type is created and bound for each position,
                // so lists with mixed layouts build every row correctly.
                RecyclerView.ViewHolder holder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                rows.add(holder.itemView);
            }
        }
        return rows;
    }

    /**
     * Taps a view found by findText: a list row through its own click listener if it has one,
     * else through the list's item listener.
     */
    public static void tap(View view) {
        if (view instanceof Row) {
            Row row = (Row) view;
            // A Row holds exactly one child, the view the adapter built.
            View content = row.getChildAt(0);
            if (content.hasOnClickListeners()) {
                content.performClick();
            } else {
                // The position is passed as both position and id, so an item listener that reads
                // the id sees the position.
                row.list.performItemClick(content, row.position, row.position);
            }
        } else {
            view.performClick();
        }
        // Idles so work posted by the click runs before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every view of the type in the tree. */
    public static <T extends View> List<T> findAll(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        // A match is not searched inside, so views of the same type nested in it are not returned.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The first view of the type in the tree, or null. */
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

    /** Starts the screen the intent names (which must be the expected one) up to resumed. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // Fails if the intent names another screen, so a wrong navigation shows here instead of as
        // a later lookup error.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Taps the first item of the screen's action bar menu. */
    public static void tapMenu(Activity activity) {
        // Builds the action bar's menu and clicks its first child; a screen with no ActionBar
        // makes find return null and this throws.
        find(root(activity), ActionBar.class).createMenu().getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the activity started last, as its Intent. */
    public static Intent started(Activity activity) {
        // Takes the intent off the shadow's queue, so a second call returns the next start or
        // fails.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        return intent;
    }

    /** A ListView row, kept with its position so a tap goes through the list's item listener. */
    private static final class Row extends android.widget.FrameLayout {
        final ListView list;
        final int position;

        Row(ListView list, int position, View content) {
            super(list.getContext());
            this.list = list;
            this.position = position;
            addView(content);
        }
    }
}
