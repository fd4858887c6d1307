/*
 * Sets up a signed-in session by hand and checks the HomeActivity shell under Robolectric, with a
 * StubServer on a free local port. setUp stores the company, phone, app_server facade and token,
 * then clears the cached tokens. idleUntilCalled waits until the server has received the token
 * check and the chain config sync. The test then asserts that the session was kept, that no
 * sign-in screen was started and that each of the five tabs brings up its own fragment. find walks
 * the view tree depth-first for the first view of a type.
 */
package com.welritor.erp.chain.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.welritor.android.ApplicationLoader;
import com.welritor.android.ui.Components.PagerSlidingTabStrip;
import com.welritor.android.www.XConnectionManager;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.CompanyPrefs;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.ui.dashboard.DashboardFragment;
import com.welritor.erp.chain.ui.fragment.HomeAppsFragment;
import com.welritor.erp.chain.ui.fragment.HomeMyFragment;
import com.welritor.erp.chain.ui.fragment.HomeSearchFragment;
import com.welritor.erp.chain.ui.fragment.MyMessageListFragment;
import com.welritor.erp.library.config.AuthHeaderCache;
import com.welritor.erp.library.config.AuthPreferences;
import com.welritor.erp.library.db.entity.FacadesEntity;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The home shell with a signed-in session: the server accepts the session (no way back to the
 * login screen) and each of the five bottom tabs, tapped in turn, brings its page to the front.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * The token stored in setUp; the facade must still return it after the checks, showing the
     * session was not replaced.
     */
    private static final String PASSWORD = "123456";
    private StubServer server;
    private ActivityController<HomeActivity> controller;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationLoader.applicationContext = app;
        // Initialises the connection manager with the test application before any request is made.
        XConnectionManager.getInstance().initDefault(app);
        MessagesStorage.getInstance().close();
        server = new StubServer();
        // start(0) takes any free port and returns it, and the base URL is built on that port.
        String base = "http://127.0.0.1:" + server.start(0) + "/app/";
        AuthPreferences.setCompanyCode("YK100");
        AuthPreferences.setPhoneNumber("13800000001");
        SessionManager.getInstance().saveFacade("app_server", base);
        SessionManager.getInstance().setFacadeToken("app_server", "13800000001", PASSWORD);
        CompanyPrefs.saveCompanyInfo("SHOP-YK100", "yk100#chainapp");
        // Invalidating both caches makes the next request build its token and header from the
        // values just stored.
        AppFacadeToken.getInstance().invalidate();
        AuthHeaderCache.getInstance().invalidate();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    private void idleUntilCalled(String operation) throws InterruptedException {
        // Polls for up to ten seconds: the server answers on its own thread, so the loop idles the
        // main looper and sleeps in turn until the operation appears.
        long deadline = System.currentTimeMillis() + 10000;
        while (!server.calls.contains(operation) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(operation + " not received", server.calls.contains(operation));
        // Then about one more second of idling, 200 rounds of 5 ms, lets the app handle the
        // response before the asserts run.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * Depth-first pre-order: the view itself, then each child in order; returns null when nothing
     * matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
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

    @Test
    public void signedInHomeSwitchesThroughItsFiveTabs() throws Exception {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        // Each call is waited for by name, the token check first and then the config sync.
        idleUntilCalled("handle.CheckToken");
        idleUntilCalled("handle.SyncChainConfig");

        assertFalse(activity.isFinishing());
        FacadesEntity session = SessionManager.getInstance().getFacade("app_server");
        assertNotNull("session dropped", session);
        assertEquals(PASSWORD, session.handleToken().second);
        Intent started;
        // Drains every start the activity made, and none of them may be AuthActivity; starts
        // without a component are skipped.
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            assertFalse("sent back to sign-in", started.getComponent() != null
                    && AuthActivity.class.getName().equals(started.getComponent().getClassName()));
        }

        View root = activity.getWindow().getDecorView();
        ViewPager pager = find(root, ViewPager.class);
        PagerSlidingTabStrip strip = find(root, PagerSlidingTabStrip.class);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        // Pager and strip must agree on five pages.
        assertEquals(5, adapter.getCount());
        assertEquals(5, strip.getTabCount());
        ViewGroup tabViews = (ViewGroup) strip.getChildAt(0);
        Class<?>[] pages = {DashboardFragment.class, HomeAppsFragment.class, HomeSearchFragment.class,
                MyMessageListFragment.class, HomeMyFragment.class};
        // Tabs are tapped 1 to 4 and then 0, so every tap changes the page, including the return
        // to page 0, which is current at start.
        for (int i : new int[]{1, 2, 3, 4, 0}) {
            tabViews.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            // getItem(i) gives the fragment whose class, resume state, visible hint, parent and
            // tab selection are checked below.
            Fragment page = adapter.getItem(i);
            assertSame(pages[i], page.getClass());
            assertTrue(pages[i].getSimpleName() + " not resumed", page.isResumed());
            assertTrue(pages[i].getSimpleName() + " not the visible page", page.getUserVisibleHint());
            // The fragment's view must be a direct child of the pager.
            assertSame(pager, page.getView().getParent());
            assertTrue(strip.getTabAt(i).isSelected());
        }
    }
}
