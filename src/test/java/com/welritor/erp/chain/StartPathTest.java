/*
 * Sets only the proxy and lets the app start as it does from the launcher. The screens are driven
 * through StartProgram's static helpers, and the results are read from toasts, screen texts and
 * the started-activity queue.
 */
package com.welritor.erp.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.hyphenate.chat.EMClient;
import com.welritor.erp.chain.ui.activity.AuthActivity;
import com.welritor.erp.chain.ui.activity.HomeActivity;
import com.welritor.erp.chain.ui.activity.IntroActivity;
import com.welritor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * The program's start from its launcher against the server replacement, which the app's fixed
 * addresses reach through the HTTP proxy setting: IntroActivity, then company code, phone number and password typed on AuthActivity.
 * A wrong password keeps the user there with the server's message; the right one opens the home
 * screen, which signs in to IM with the account the server hands out. Native graphics give this
 * class a sandbox of its own, so it starts cold, without what other tests left in static state.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartPathTest {
    private StubServer server;

    /**
     * Each test gets its own server on a free port; tearDown() clears the proxy properties again.
     */
    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    @Test
    public void wrongPasswordStaysOnSignInRightOneOpensHome() {
        Activity intro = StartProgram.launch(IntroActivity.class);
        StartProgram.click(intro.findViewById(R.id.start_messaging_button));
        Activity auth = StartProgram.next();
        assertSame(AuthActivity.class, auth.getClass());
        // Each input goes into the one EditText shown at that step, and proceed() waits for the
        // next page. The third input, the wrong password, gets a message instead.
        for (String input : new String[]{"YK100", "13800000001", "654321"}) {
            StartProgram.type(auth, input);
            StartProgram.proceed(auth);
        }

        // The toast's view is read rather than its text, and the list's toString gives the
        // bracketed form.
        assertEquals("[密码错误]", StartProgram.texts(ShadowToast.getLatestToast().getView(), false, new ArrayList<String>()).toString());
        assertFalse(auth.isFinishing());
        // Nothing was started from the application, so no screen followed the failed attempt.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // texts() shows an empty input by its hint, so finding the password hint means the field
        // is shown and empty.
        assertTrue(StartProgram.texts(auth.getWindow().getDecorView(), true, new ArrayList<String>()).contains("请输入用户密码"));

        StartProgram.type(auth, "123456");
        StartProgram.proceed(auth);
        Activity home = StartProgram.next();

        assertSame(HomeActivity.class, home.getClass());
        assertTrue(auth.isFinishing());
        // settle() returns a boolean instead of failing, so the assertion after it carries the
        // check.
        StartProgram.settle(() -> "yk100_13800000001".equals(EMClient.getInstance().getCurrentUser()), 10000);
        assertEquals("yk100_13800000001", EMClient.getInstance().getCurrentUser());
        assertFalse(home.isFinishing());
        Intent started;
        // Every queued start is consumed, and none may target AuthActivity.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertFalse("sent back to sign-in", started.getComponent() != null
                    && AuthActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }
}
