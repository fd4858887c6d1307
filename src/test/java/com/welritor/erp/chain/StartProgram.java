/*
 * Drives the app screen by screen as a user would and records each step. A static registry of
 * activity controllers lets next() pause, stop and destroy screens in lifecycle order while it
 * creates the screen the app started. settle() runs the main looper between actions. The form name
 * picks the path, show() numbers screens and writes their texts and pictures, and note() copies
 * every line to stdout and the text file. StartPathTest reuses the static helpers, which depend on
 * no instance state.
 */
package com.welritor.erp.chain;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.erp.chain.ui.activity.IntroActivity;
import com.welritor.erp.library.R;
import com.welritor.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Starts the program: the server replacement on 127.0.0.1, which the app's addresses reach, then the app
 * under Robolectric from its launcher, signed in with the seed data typed into the real views, as
 * far as its home screen. Each screen's title and visible texts go to target/screens/FORM.txt (and
 * the test output), its picture to target/screens/FORM-N-ACTIVITY.png. FORM is "chain" (IntroActivity
 * to HomeActivity) or, with -Dstart=erp, "erp" (the ERP client, chain.LoginActivity to MyHomeActivity).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgram {
    /**
     * Relative to the working directory of the test run.
     */
    static final File SCREENS = new File("target/screens");
    /**
     * Maps live activities to their controllers and is shared by the static helpers. launch()
     * empties it, create() adds to it, and next() removes destroyed entries. Activities that are
     * never destroyed stay in it until the next launch().
     */
    private static final Map<Activity, ActivityController<? extends Activity>> RUNNING = new HashMap<>();
    private int screens;
    /**
     * Keeps a toast that is still the latest on a later screen from being printed twice.
     */
    private Toast lastToast;
    private StubServer server;
    private PrintWriter out;
    private String form;

    @After
    public void tearDown() throws Exception {
        if (out != null) {
            out.close();
        }
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void start() throws Exception {
        // Any value other than "erp" takes the chain path but still names the files after that
        // value.
        form = System.getProperty("start", "chain");
        SCREENS.mkdirs();
        out = new PrintWriter(new File(SCREENS, form + ".txt"), "UTF-8");
        server = startServer();
        if ("erp".equals(form)) {
            startErpClient();
        } else {
            startChainApp();
        }
        note("-- server calls: " + server.calls);
    }

    /** The chain app: company code, phone number and password on AuthActivity, then the home screen. */
    private void startChainApp() throws Exception {
        Activity intro = launch(IntroActivity.class);
        show(intro);
        click(intro.findViewById(R.id.start_messaging_button));
        Activity auth = next();
        // Each input is typed into the single shown field and pictured before proceed() moves on,
        // so the log holds every step's filled page.
        for (String input : new String[]{"YK100", "13800000001", "123456"}) {
            type(auth, input);
            show(auth);
            proceed(auth);
        }
        show(next());
    }

    /** The ERP client: terminal login, device authorization, app server and database, ERP login. */
    private void startErpClient() throws Exception {
        Activity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.server_account_username)).setText("admin");
        ((EditText) login.findViewById(R.id.server_account_password)).setText("123456");
        show(login);
        click(login.findViewById(R.id.btn_login_auth_ok));
        // Waits up to 10 s for the authorization dialog, whose device name field is filled next.
        settle(() -> dialog() != null, 10000);
        ((EditText) dialog().findViewById(R.id.server_authorize_devicename)).setText("店长手机");
        show(login);
        click(dialog().findViewById(R.id.server_authorize_apply));
        // The check button appears once the application is sent; the device is then approved
        // directly in the server's data.
        View check = login.findViewById(R.id.btn_login_device_auth_check);
        settle(check::isShown, 10000);
        show(login);
        // update() runs the statement on the stub server, and its result, the row count, goes into
        // the log.
        note("-- the administrator approves the device on the server: "
                + server.update("update device set state = '1' where state = '0'") + " row");
        click(check);
        View facades = login.findViewById(R.id.btn_login_facades_ok);
        settle(facades::isShown, 10000);
        show(login);
        click(facades);
        // The facade list opens in a dialog, and its first row is picked.
        settle(() -> list() != null && list().getCount() > 0, 10000);
        show(login);
        pick(0);
        // The login panel's button shows only once an app server is chosen. It is kept and clicked
        // after the database and credentials are set.
        View loginButton = login.findViewById(R.id.lib_login_panle_login);
        settle(loginButton::isShown, 10000);
        click(login.findViewById(R.id.app_database_setup));
        settle(() -> list() != null && list().getCount() > 0, 10000);
        show(login);
        pick(0);
        ((EditText) login.findViewById(R.id.lib_login_panle_username)).setText("admin");
        ((EditText) login.findViewById(R.id.lib_login_panle_password)).setText("123456");
        show(login);
        click(loginButton);
        show(next());
    }

    /** The server replacement on a free port of 127.0.0.1, which the app's fixed addresses reach through the HTTP proxy setting. */
    static StubServer startServer() throws Exception {
        StubServer server = new StubServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
        return server;
    }

    /** Starts the activity as the launcher does, the user having granted the permissions it asks for. */
    static Activity launch(Class<? extends Activity> type) {
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted up front, so no permission prompt interrupts the screens.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.SEND_SMS);
        // A new launch forgets controllers from earlier screens without destroying them.
        RUNNING.clear();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, type);
        return create(intent);
    }

    private static Activity create(Intent intent) {
        try {
            // The class comes from the intent's component, so next() can create whatever screen
            // the app asked for.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            RUNNING.put(controller.get(), controller);
            // A condition that is never true makes settle run the full 1 s plus its final 500 ms,
            // giving the new screen's start-up work time to finish.
            settle(() -> false, 1000);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The activity the app started next, created and shown; the ones it left are stopped (destroyed if finished). */
    static Activity next() {
        Application app = RuntimeEnvironment.getApplication();
        // Waits up to 20 s for a start request, then consumes it from the application's queue.
        settle(() -> shadowOf(app).peekNextStartedActivity() != null, 20000);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen started", started);
        // The values are copied because create() and the removals below change RUNNING during the
        // loop.
        List<ActivityController<? extends Activity>> left = new ArrayList<>(RUNNING.values());
        for (ActivityController<? extends Activity> controller : left) {
            // Earlier screens are paused before the new one is created and stopped after it, the
            // order Android follows when one activity replaces another. Only finished screens are
            // destroyed and dropped.
            controller.pause();
        }
        Activity activity = create(started);
        for (ActivityController<? extends Activity> controller : left) {
            controller.stop();
            if (controller.get().isFinishing()) {
                RUNNING.remove(controller.destroy().get());
            }
        }
        return activity;
    }

    /** Runs the main looper (and its clock) until the condition holds or the time is up. */
    static boolean settle(Callable<Boolean> until, long millis) {
        // Each round advances the looper's clock by 50 ms and sleeps 10 ms of real time. After the
        // loop, whether the condition was met or timed out, 500 ms more are run so work posted
        // just after it turned true also happens. The result is returned, not asserted, and
        // checked exceptions from the condition are rethrown wrapped.
        long deadline = System.currentTimeMillis() + millis;
        try {
            while (!until.call() && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return until.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void click(View view) {
        // The 300 ms wait, plus settle's final 500 ms, lets the click's effects run before the
        // caller looks.
        view.performClick();
        settle(() -> false, 300);
    }

    /** Types the text into the shown input. */
    static void type(Activity activity, String text) {
        ((EditText) find(activity.getWindow().getDecorView(), EditText.class)).setText(text);
    }

    /** Presses the action bar's next button and waits for the next page, a message or the screen's end. */
    static void proceed(Activity activity) {
        View root = activity.getWindow().getDecorView();
        View input = find(root, EditText.class);
        // The current input and toast count are taken before the click. The wait, limited to 10 s,
        // ends when a different EditText instance is shown, a new toast appears, or the activity
        // finishes.
        int toasts = ShadowToast.shownToastCount();
        click(find(root, ActionBarMenuItem.class));
        settle(() -> find(root, EditText.class) != input || ShadowToast.shownToastCount() > toasts || activity.isFinishing(), 10000);
    }

    /** The shown dialog's window, or null. */
    static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    private static ListView list() {
        // Null when no dialog is showing or the dialog holds no shown ListView.
        return dialog() == null ? null : (ListView) find(dialog(), ListView.class);
    }

    /** Taps the row of the shown dialog's list. */
    private static void pick(int row) {
        // Clicks by position through the shadow, then lets the looper run 500 ms plus settle's
        // final 500 ms.
        shadowOf(list()).performItemClick(row);
        settle(() -> false, 500);
    }

    /** The first shown view of the type. */
    static View find(View view, Class<?> type) {
        // Hidden views and everything under them are skipped, and parents are tried before
        // children.
        if (!view.isShown()) {
            return null;
        }
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the views on screen (all of them if !onScreen), in order; an empty input by its hint, a password as dots. */
    static List<String> texts(View view, boolean onScreen, List<String> texts) {
        // With onScreen set, a view counts only when it is shown and has a non-empty visible
        // rectangle, and the children of a rejected view are skipped. A filled six-character
        // password gives "••••••", while its hint stays readable because the dots require text.
        // Line breaks become " / ". Results are added to the given list, which is also returned.
        if (!onScreen || view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                CharSequence value = text.length() > 0 ? text.getText() : text.getHint();
                if (value != null && value.length() > 0) {
                    texts.add(text.length() > 0 && text.getTransformationMethod() instanceof PasswordTransformationMethod
                            ? value.toString().replaceAll(".", "•") : value.toString().replace("\n", " / "));
                }
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts(((ViewGroup) view).getChildAt(i), onScreen, texts);
                }
            }
        }
        return texts;
    }

    /** Prints the screen's title and texts (a dialog over it, a message it showed) and saves its pictures. */
    private void show(Activity activity) throws Exception {
        // For example, the third screen of the chain path, on AuthActivity, is named
        // "chain-3-AuthActivity".
        String name = String.format("%s-%d-%s", form, ++screens, activity.getClass().getSimpleName());
        StringBuilder text = new StringBuilder("== ").append(name).append(": ").append(activity.getTitle()).append('\n');
        picture(activity.getWindow().getDecorView(), name, text);
        if (dialog() != null) {
            text.append("   dialog:\n");
            picture(dialog(), name + "-dialog", text);
        }
        Toast toast = ShadowToast.getLatestToast();
        // The toast is compared by identity with the one already reported. A toast without its own
        // view is read from its text; otherwise the texts of its view are listed, whether on
        // screen or not.
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            text.append("   message: ").append(toast.getView() == null ? ShadowToast.getTextOfLatestToast()
                    : texts(toast.getView(), false, new ArrayList<String>())).append('\n');
        }
        note(text.toString().trim());
    }

    private static void picture(View root, String name, StringBuilder text) throws Exception {
        for (String line : texts(root, true, new ArrayList<String>())) {
            text.append("   ").append(line).append('\n');
        }
        // A view that was not laid out has zero size and gets no picture. Otherwise it is drawn
        // into an ARGB_8888 bitmap of its size and saved as PNG, where the quality value has no
        // effect.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream png = new FileOutputStream(new File(SCREENS, name + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            text.append("   picture: target/screens/").append(name).append(".png\n");
        }
    }

    private void note(String text) {
        // The file is flushed after every line, so it holds all screens so far even if the test
        // fails midway.
        System.out.println(text);
        out.println(text);
        out.flush();
    }
}
