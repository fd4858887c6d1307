/*
 * Sets up one signed-in session per test and supplies static helpers that drive Robolectric
 * screens. The constructor binds the app context, starts a StubServer and signs in through
 * LoginHelper. waitFor and shows then poll by advancing the main looper and sleeping, so the app's
 * background requests can reach the server and their callbacks can run. screen lays a window out
 * and draws it at a fixed 1080x4000 size, and texts, views, tap and tapMenu read or act on that
 * view tree, so callers pass them screen(activity) rather than an unlaid-out root. stop hands the
 * server to SignedInErp.stop after each test.
 */
package com.welritor.erp.library;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.welritor.android.ApplicationLoader;
import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.android.www.XConnectionManager;
import com.welritor.erp.chain.SignedInErp;
import com.welritor.erp.library.account.LoginCallback;
import com.welritor.erp.library.account.LoginHelper;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The server replacement started in-process, the app's ERP facade pointed at it and signed in as
 * admin; plus what the tests do on screen (wait, read, tap).
 */
public final class SignedInServer {
    /**
     * One bitmap, of the same 1080x4000 size used in screen, is shared by every draw; only the
     * side effects of drawing matter, not the pixels.
     */
    private static final Bitmap SCREEN = Bitmap.createBitmap(1080, 4000, Bitmap.Config.ARGB_8888);
    public final StubServer server;
    public final Application app;
    public final String base;

    /**
     * The context and connection manager are set first, ahead of any request the login sends.
     */
    public SignedInServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ApplicationLoader.applicationContext = app;
        XConnectionManager.getInstance().initDefault(app);
        server = new StubServer();
        // The server is started with 0, and the value start returns completes the URL as its port;
        // every later facade URL is built from base.
        base = "http://127.0.0.1:" + server.start(0);
        login("facade_app");
    }

    /** Points the facade at the server's ERP and signs in there as admin. */
    public void login(String facade) throws Exception {
        login(facade, "admin", "123456");
    }

    /** Points the facade at the server's ERP and signs in there as the user. */
    public void login(String facade, String user, String password) throws Exception {
        // The facade is stored with the server's /erp path and database 01 before LoginHelper
        // reads it to sign in.
        SessionManager.getInstance().saveFacade(facade, base + "/erp");
        SessionManager.getInstance().updateFacadeDb(facade, "01", "益康连锁账套");
        // Stays null until a callback runs; it then becomes "ok" on success, or the server's
        // message on error or failure, so the assertion below reports that message when the
        // sign-in is refused.
        final String[] result = {null};
        LoginHelper.login(app, facade, user, password, new LoginCallback() {
            @Override
            public void onSuccess(String facade) {
                result[0] = "ok";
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
        waitFor(() -> result[0] != null);
        assertTrue(result[0], "ok".equals(result[0]));
    }

    /** Runs the main looper (its clock 10 ms a turn) until the condition holds (15 s at most). */
    public void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time. Each turn moves the looper's clock 10 ms and then
        // sleeps 5 ms of real time, so threads doing network work can finish and post back. A
        // condition that never holds ends after about 15 s and fails with the list of server calls
        // made so far.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        // The condition is checked once more, so a condition met on the last turn still passes.
        assertTrue("timed out; calls: " + server.calls, condition.call());
    }

    /** Waits until the activity's screen shows the text. */
    public void shows(Activity activity, String text) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        // The screen is laid out again on every turn so rows an adapter adds after a response
        // count. Callers can end the text with '|' to match a whole label, since texts puts one
        // after each.
        while (!texts(screen(activity)).contains(text) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        String shown = texts(screen(activity));
        assertTrue("not shown: " + text + "\nscreen: " + shown + "\ncalls: " + server.calls, shown.contains(text));
    }

    /** The intent an opener started from a screen of the app. */
    public static Intent opened(java.util.function.Consumer<Activity> opener) {
        // A bare Activity serves as host so the opener's startActivity call is recorded by its
        // shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        opener.accept(host);
        // Idling lets a start that the opener posts to the main looper be recorded before the
        // queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent from the queue, so only the first screen
        // started is returned.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull("nothing opened", intent);
        return intent;
    }

    /** Lays out and draws the activity's window on a tall phone screen, so lists create their rows. */
    public static View screen(Activity activity) {
        // Idling first runs posted layout and adapter work, so the measure below sees the current
        // tree.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // Exact specs force the 1080x4000 size whatever the views ask for, so lists have room to
        // create many rows.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        // Drawing runs what animates through computeScroll (e.g. a drawer opening).
        root.draw(new Canvas(SCREEN));
        return root;
    }

    /** The texts shown under the view, separated by '|'. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Skipping INVISIBLE and GONE views drops their whole subtree, so hidden labels never
        // match.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView is treated as a leaf; Buttons and EditTexts are TextViews, so their text is
        // included. Depth-first order means a screen showing 品名 then 阿莫 yields "品名|阿莫|".
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static <T extends View> void find(View view, Class<T> type, List<T> found) {
        // A matching group is added before its children are searched, so the list is in pre-order
        // and nested matches follow their parent.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /** The views of the type under the root, in layout order. */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        find(root, type, found);
        return found;
    }

    /** Taps the row or button showing the text. */
    public static void tap(View root, String text) {
        // Only whole-text matches on labels visible all the way up the parent chain count, and the
        // first such label in layout order wins.
        for (TextView label : views(root, TextView.class)) {
            if (visible(label) && text.equals(label.getText().toString())) {
                // Walks up from the label. The first view with a click listener is clicked.
                // Otherwise, at a view whose parent is an AdapterView, that list gets an item
                // click for the view's position and id, which is how ListView rows without their
                // own listener are tapped.
                for (View v = label; v != null; ) {
                    ViewParent parent = v.getParent();
                    if (v.hasOnClickListeners()) {
                        v.performClick();
                        return;
                    }
                    if (parent instanceof AdapterView) {
                        AdapterView<?> list = (AdapterView<?>) parent;
                        int position = list.getPositionForView(v);
                        list.performItemClick(v, position, list.getItemIdAtPosition(position));
                        return;
                    }
                    // Ends the walk at the top, where getParent returns something that is not a
                    // View.
                    v = parent instanceof View ? (View) parent : null;
                }
            }
        }
        // The failure lists every visible text under root, so the mismatch can be read in the
        // report.
        fail("nothing to tap showing " + text + " in " + texts(root));
    }

    private static boolean visible(View view) {
        // Stops at the first parent that is not a View, so the window's root object ends the walk.
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            if (((View) v).getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    /** Opens the action bar's overflow menu and taps the entry. */
    public static void tapMenu(Activity activity, String text) {
        // Each action bar item is clicked in turn and the most recent popup is checked for the
        // entry. The appended '|' requires the text to end an entry, and tap then demands an exact
        // match.
        for (ActionBarMenuItem item : views(screen(activity), ActionBarMenuItem.class)) {
            item.performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (popup != null && popup.isShowing() && texts(popup.getContentView()).contains(text + "|")) {
                tap(popup.getContentView(), text);
                return;
            }
        }
        fail("no menu entry " + text);
    }

    /** Whether a toast showed the text (plain or custom toast). */
    public static boolean toasted(String text) {
        // showedToast covers toasts made from text; toasts with their own view are read through
        // texts on that view.
        if (ShadowToast.showedToast(text)) {
            return true;
        }
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (toast.getView() != null && texts(toast.getView()).contains(text)) {
                return true;
            }
        }
        return false;
    }

    public void stop() throws Exception {
        SignedInErp.stop(server);
    }
}
