package com.welritor.erp.chain;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welritor.android.ApplicationLoader;
import com.welritor.android.www.XConnectionManager;
import com.welritor.android.www.okgo.XOKHttp;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.library.account.LoginCallback;
import com.welritor.erp.library.account.LoginHelper;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * For tests of the ERP jobs: the server replacement in-process, its ERP server set on the given
 * facades with the seed's "admin" signed in, and the main looper (with its clock) run until a
 * condition holds.
 */
public final class SignedInErp {
    /**
     * The display name given to database "01" on every facade that start() sets up.
     */
    public static final String ERP_DB = "益康连锁账套";

    public static StubServer start(String... facades) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationLoader.applicationContext = app;
        XConnectionManager.getInstance().initDefault(app);
        MessagesStorage.getInstance().close();
        StubServer server = new StubServer();
        // start(0) returns the port it bound, which becomes the base of the ERP address for every
        // facade.
        String erp = "http://127.0.0.1:" + server.start(0) + "/erp";
        for (String facade : facades) {
            SessionManager.getInstance().saveFacade(facade, erp);
            SessionManager.getInstance().updateFacadeDb(facade, "01", ERP_DB);
            // A fresh flag for each facade means each wait sees only its own login. Errors and
            // failures leave the flag false, so waitFor then fails with "timed out" after 15 s.
            final boolean[] signedIn = {false};
            LoginHelper.login(app, facade, "admin", "123456", new LoginCallback() {
                @Override
                public void onSuccess(String facade) {
                    signedIn[0] = true;
                }

                @Override
                public void onError(String facade, String message) {
                }

                @Override
                public void onFailure(String facade, String message) {
                }
            });
            waitFor(() -> signedIn[0]);
        }
        // With no facades named, only the server is started.
        return server;
    }

    /**
     * Stops the server once the requests the screens still have out are answered, their callbacks
     * run in this test rather than in the next one. A callback run here may send a further request,
     * so this repeats until none is left out.
     */
    public static void stop(StubServer server) throws Exception {
        // Running plus queued calls on the app's OkHttp client count as requests still out.
        okhttp3.Dispatcher dispatcher = XOKHttp.getInstance().getOkHttpClient().dispatcher();
        do {
            // Waits for zero, gives late responses 50 ms to post, then runs what the main looper
            // holds. The loop checks again because those callbacks may start new calls.
            waitFor(() -> dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        } while (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0);
        server.stop();
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // A 15 s limit with 50 ms looper steps; the final assertion fails with "timed out".
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        assertTrue("timed out", condition.call());
    }

    /**
     * The screen the opener starts from an activity, created with the Intent it built.
     */
    public static <T extends Activity> T open(Class<T> type, OpenFrom opener) throws Exception {
        // The opener must start an activity from this plain host. Its intent is consumed, and the
        // new screen is set up with it.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        opener.open(from);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public interface OpenFrom {
        void open(Activity from) throws Exception;
    }

    /**
     * The texts of the shown views under the view, each followed by "|".
     */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // A hidden view contributes nothing, and neither does any view under it. Because of the
        // else-if, a TextView is never searched as a group.
        if (view.isShown()) {
            if (view instanceof TextView) {
                out.append(((TextView) view).getText()).append('|');
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }

    /**
     * The first shown view of the type under the view whose texts contain the text (any text when
     * null), or null.
     */
    public static <T extends View> T find(View view, Class<T> type, String text) {
        if (!view.isShown()) {
            return null;
        }
        // The text test covers the candidate's whole shown subtree, and parents are tried before
        // children. So with a container type the outermost container holding the text wins:
        // find(root, ViewGroup.class, "x") can return the root itself.
        if (type.isInstance(view) && (text == null || texts(view).contains(text))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }
}
